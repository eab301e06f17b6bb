/*
 * Entry points that create a Postcard from a class, a KClass, a URL string, an Intent or no
 * target, all through Postcard.builder, so any default transition is already applied. Extension
 * functions on Context mirror these. goBack closes an Activity with the finish animations that
 * Postcard.transition put into its launching extras. builder returns a RouterFactory used to
 * configure and initialise _Router, and release delegates teardown to it.
 */
package rx.android.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlin.reflect.KClass

object Router {

    fun with(context: Context, clazz: Class<*>?): Postcard {
        return Postcard.builder(context, clazz)
    }

    fun with(context: Context, clazz: KClass<*>): Postcard =
            with(context, clazz.java)

    fun with(context: Context, url: String): Postcard {
        val uri = Uri.parse(url)
        val clazz = _Router.instance.getActivity(uri.host!!)
        requireNotNull(clazz) { "Can not find '${uri.host!!}' class " }
        val postcard = Postcard.builder(context, clazz)
        postcard.with("url", url)
        val names = uri.queryParameterNames
        names?.forEach {
            postcard.with(it, uri.getQueryParameter(it) ?: "")
        }
        return postcard
    }

    fun with(context: Context, intent: Intent): Postcard {
        return Postcard.builder(context).intent(intent)
    }

    fun builder(context: Context) = RouterFactory(context)

    fun release() {
        _Router.release()
    }

}

fun Context.router(clazz: Class<*>): Postcard {
    return Router.with(this, clazz)
}

fun Context.router(clazz: KClass<*>): Postcard {
    return Router.with(this, clazz)
}

fun Context.router(url: String): Postcard {
    return Router.with(this, url)
}

fun Context.router(intent: Intent): Postcard {
    return Router.with(this, intent)
}

fun Context.router(): Postcard {
    // The cast selects the Class overload with a null target, so the result has no component.
    return Router.with(this, null as Class<*>?)
}

/**
 * 关闭当前页面，可设置返回结果，并使用启动时指定的关闭动画
 * @param [code] 返回结果码，为空时不设置结果
 * @param [result] 返回的数据
 */
fun Context?.goBack(code: Int? = null, result: Intent? = null) {
    // A non-Activity Context throws ClassCastException here. A null receiver does nothing.
    val activity = this as Activity?
    if (activity != null) {
        if (code != null) {
            activity.setResult(code, result)
        }
        // Both values default to -1 when the extras are missing. The animation is then applied
        // only when both were set.
        val preActivityEnterAnim = activity.intent.getIntExtra("FINISH_ENTER_ANIM", -1)
        val currentExitAnim = activity.intent.getIntExtra("FINISH_EXIT_ANIM", -1)
        activity.finish()
        if (preActivityEnterAnim != -1 && currentExitAnim != -1) {
            // The override follows finish(), so it takes effect on the closing transition.
            activity.overridePendingTransition(preActivityEnterAnim, currentExitAnim)
        }
    }
}

/**
 * The extension functions already compile to router(Context, …) on the JVM. The name routerOf
 * keeps these top-level functions from clashing with them.
 */
@JvmName("routerOf")
fun router(context: Context, clazz: KClass<*>): Postcard = context.router(clazz)

@JvmName("routerOf")
fun router(context: Context, path: String): Postcard = context.router(path)

@JvmName("routerOf")
fun router(context: Context): Postcard = context.router()

package rx.android.router

import android.app.Activity
import android.content.Context
import android.content.Intent

import kotlin.reflect.KClass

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
    // The cast picks the Class<*> overload, since a bare null would be ambiguous.
    return Router.with(this, null as Class<*>?)
}

/**
 * 关闭当前页面，可设置返回结果，并使用启动时指定的关闭动画
 * @param [code] 返回结果码，为空时不设置结果
 * @param [result] 返回的数据
 */
fun Context?.goBack(code: Int? = null, result: Intent? = null) {
    // A non-null Context that is not an Activity throws ClassCastException here.
    val activity = this as Activity?
    if (activity != null) {
        if (code != null) {
            activity.setResult(code, result)
        }
        // The animation extras are read before finish(). -1 means the extra is absent.
        val preActivityEnterAnim = activity.intent.getIntExtra("FINISH_ENTER_ANIM", -1)
        val currentExitAnim = activity.intent.getIntExtra("FINISH_EXIT_ANIM", -1)
        activity.finish()
        // Both animations must be present. Calling this right after finish() applies them to the
        // closing transition.
        if (preActivityEnterAnim != -1 && currentExitAnim != -1) {
            activity.overridePendingTransition(preActivityEnterAnim, currentExitAnim)
        }
    }
}

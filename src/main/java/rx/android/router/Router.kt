package rx.android.router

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
        // The url's host is the route key: a url without a host throws here, and an unregistered
        // host fails requireNotNull.
        val clazz = _Router.getInstance().getActivity(uri.host!!)
        requireNotNull(clazz) { "Can not find '${uri.host!!}' class " }
        val postcard = Postcard.builder(context, clazz)
        // The full url goes under "url", and every query parameter becomes a String extra, with a
        // missing value giving "".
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

/*
 * Lets page JavaScript call methods on a bridge object and receive their results back. The page
 * calls native with a method name and a JSON request, and the matching method on jsBridge is found
 * by reflection and cached per name. The request's params are parsed into that method's first
 * parameter type, and the method is invoked. Any non-null result is posted on the main thread to
 * window.$mobile.callback, tagged with the request's callbackId.
 */
package com.brasara.merchant.common.web

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.lang.reflect.Method

internal class JsBridgeDelegate(private val webView: WebView, private val jsBridge: Any) {
    /**
     * The JSON field callbackId fills id, and params is parsed as the invoked method's parameter
     * type.
     */
    data class Request<out T>(@SerializedName("callbackId") val id: String?, val params: T)

    private val handler = Handler(Looper.getMainLooper())
    private val methods = hashMapOf<String, Executor>()
    private val gson = Gson()

    @Suppress("unused")
    @JavascriptInterface
    fun native(methodName: String, request: String) {
        try {
            // An unknown name returns before anything is cached, so the lookup runs again on the
            // next call.
            val executor = methods.getOrPut(methodName) { buildExecutor(methodName) ?: return }
            val data: Request<Any> = gson.fromJson(request, executor.requestType.type)
            // Only the first parameter's type shapes params, so a method with no parameters is
            // invoked with no arguments.
            val result = if (executor.hasParam) executor.method.invoke(jsBridge, data.params) else executor.method.invoke(jsBridge)
            // For an Observable, only its first item is sent back, and its errors are only
            // printed.
            if (result is Observable<*>) {
                @Suppress("UNCHECKED_CAST")
                (result as Observable<Any>).take(1).subscribe({
                    callback(data, it)
                }, { e -> e.printStackTrace() })
            } else if (result != null) {
                callback(data, result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun parseRequest(request: String, type: TypeToken<*>): Request<*> = gson.fromJson(request, type.type)

    private fun callback(request: Request<*>, data: Any) {
        val id = request.id
        // A request without a callbackId gets no reply.
        if (id.isNullOrEmpty()) return
        // JavascriptInterface calls arrive off the main thread, but evaluateJavascript must run on
        // it, so the reply is posted.
        handler.post {
            // The sorted map writes callbackId before params, for example
            // {"callbackId":"7","params":true}.
            val map = sortedMapOf("callbackId" to request.id, "params" to data)
            val json = gson.toJson(map)
            webView.evaluateJavascript("window.\$mobile.callback($json)") {}
        }
    }

    private fun buildExecutor(methodName: String): Executor? {
        val method = jsBridge.javaClass.methods.find { it.name == methodName && it.getAnnotation(JavascriptInterface::class.java) != null } ?: return null
        val paramType = method.parameterTypes.firstOrNull() ?: Unit.javaClass
        // For example, a method taking Int reports int, which becomes Integer, giving
        // Request<Integer>.
        val boxedParamType = if (paramType.isPrimitive) getPrimitiveClass(paramType.name) else paramType
        val requestType = TypeToken.getParameterized(Request::class.java, boxedParamType)
        return Executor(method, requestType)
    }

    // Gson needs the boxed type for a primitive parameter
    private fun getPrimitiveClass(typeName: String): Class<*> = when (typeName) {
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "void" -> Void::class.java
        else -> throw IllegalArgumentException("Not primitive type : $typeName")
    }

    private class Executor(val method: Method, val requestType: TypeToken<*>) {
        val hasParam: Boolean = method.parameterTypes.isNotEmpty()
    }
}

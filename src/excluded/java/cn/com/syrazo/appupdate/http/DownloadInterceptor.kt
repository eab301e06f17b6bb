/*
 * Wraps each response body in a DownloadResponseBody, so reading the body reports percentage
 * progress to the given listener.
 */
package cn.com.syrazo.appupdate.http

import okhttp3.Interceptor
import okhttp3.Response

internal class DownloadInterceptor(private val downloadListener: DownloadListener) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder().body(
            DownloadResponseBody(response.body!!, downloadListener)
        ).build()
    }
}

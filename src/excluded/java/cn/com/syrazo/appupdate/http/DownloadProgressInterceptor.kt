/*
 * Interceptor that Client.download adds to a per-call client; it wraps the returned body so reads
 * report percentage progress.
 */
package cn.com.syrazo.appupdate.http

import okhttp3.Interceptor
import okhttp3.Response

internal class DownloadProgressInterceptor(private val listener: DownloadListener)
    : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder().body(
            DownloadResponseBody(response.body!!, listener)
        ).build()
    }
}

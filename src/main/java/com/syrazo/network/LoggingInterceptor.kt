/*
 * An OkHttp interceptor that, when Network.config.debug is on, writes one verbose log entry per
 * call with the method, URL, masked auth headers, request body, status, elapsed time and response
 * body. The text is built up in one StringBuilder through the line helper. It is logged once the
 * response arrives, or with the exception if the call fails. With debug off the call goes straight
 * through and nothing is logged.
 */
package com.syrazo.network

import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer

import rx.android.debug.logv

class LoggingInterceptor(private val tag:String = "OKHTTP") : Interceptor {

    private val UTF8 = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        // Checked on every call, so flipping the debug flag takes effect for later requests
        // without rebuilding the client.
        if(!Network.config.debug){
            return chain.proceed(chain.request())
        }

        val request = chain.request()
        val builder = StringBuilder()
        builder.line("HTTP START:")
        builder.line(request.method,  " ", request.url.toString())
        // Token values are masked so they never end up in the log
        builder.line("\t", "SessionToken : ", request.header("SessionToken")?.let { "***" }, ";")
        builder.line("\t","Authorization : ", request.header("Authorization")?.let { "***" }, ";")
        // contentLength() is -1 when the size is unknown, and a missing body also falls back to
        // -1, so only bodies with a known positive length are copied out and logged.
        if(request.body?.contentLength() ?: -1 > 0){
            val buffed = Buffer()
            request.body!!.writeTo(buffed)
            builder.line("\t", buffed.readString(UTF8))
        }


        val startts = System.currentTimeMillis()
        try {
            val response = chain.proceed(request)
            val use = System.currentTimeMillis() - startts

            builder.line("RESPONSE:")
            builder.line("\t", "CODE: ", response.code, ";")
            builder.line("\t", "USE: ", use,"ms", ";")
            try {
                builder.line("\t","LENGTH: ", response.body?.contentLength() ?: 0, ";")
                var charset = UTF8
                val contentType = response.body!!.contentType()
                if (contentType != null) {
                    // Falls back to UTF-8 when the Content-Type carries no charset parameter.
                    charset = contentType.charset(UTF8)!!
                }
                val source = response.body!!.source()
                // Buffering the whole body and then reading from a clone leaves the original
                // buffer unread, so the caller can still consume the response body.
                source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer().clone()
                builder.line("\t", buffer.readString(charset))
            } catch (e: Exception) {
            }
            builder.line("HTTP END")
            logv(tag) {
                builder
            }
            return response
        } catch (ex: Exception){
            builder.line("HTTP FAILED: $ex")
            logv(tag) {
                builder
            }
            throw ex
        }
    }

    /**
     * Each argument goes through toString, so a null prints as "null"; a missing SessionToken
     * header therefore logs as "SessionToken : null;".
     */
    private fun StringBuilder.line(vararg any:Any?):StringBuilder{
        any.forEach {
            append(it.toString())
        }
        append("\n")
        return this
    }

}

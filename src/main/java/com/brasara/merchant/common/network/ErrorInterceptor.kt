package com.brasara.merchant.common.network

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import rx.android.debug.logv

/**
 * Turns non-200 responses and failed calls into a 200 response carrying an error JSON body.
 */
class ErrorInterceptor : Interceptor {

    /**
     * Callers never see an HTTP error code or an exception from below. Every outcome arrives as a
     * 200 and is marked by the body's Status field.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        try {
            response = chain.proceed(chain.request())
            val code = response.code
            // Only exactly 200 passes through unchanged, so 201, 204 and redirects are rewritten
            // too. For example, a 500 becomes 200 with ErrorCode "500".
            if (code != 200) {
                logv("OKHTTP") {
                    """
                | ${chain.request().url} request is error !
                | ${response.body?.string()}
                | TO
                | {"ErrorCode": "${code}","ErrorDetail": "", "Message": "服务开小差了","Status": false}
                """.trimMargin()
                }
                // The original body is closed first, which releases its connection. newBuilder
                // keeps the original request, headers and message and replaces only the code and
                // the body.
                response.close()
                return response.newBuilder()
                    .code(200)
                    .body(
                        "{\"ErrorCode\": \"$code\",\"ErrorDetail\": \"\", \"Message\": \"服务开小差了\",\"Status\": false}"
                            .toResponseBody("application/json".toMediaType())
                    )
                    .build()
            }
            return response
        } catch (e: Exception) {
            // Releases a response obtained before the failure. It is null when proceed itself
            // threw.
            response?.close()
            // ErrorCode "9999" marks a transport failure and is distinct from any HTTP status.
            return Response.Builder()
                .code(200)
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .message("net error")
                .body(
                    "{\"ErrorCode\": \"9999\",\"ErrorDetail\": \"\", \"Message\": \"网络异常\",\"Status\": false}"
                        .toResponseBody("application/json".toMediaType())
                )
                .build()
        }
    }

}

/*
 * OkHttp interceptor that adds a Bearer token to each request, refreshing the token first when it
 * is missing or expired. After a 401, it fetches a new token and retries once.
 */
package com.syrazo.network

import okhttp3.Interceptor
import okhttp3.Response

class GatewayInterceptor : Interceptor {

    /**
     * lazy creates the Gateway on first intercept.
     */
    private val gateway by lazy { Gateway() }

    override fun intercept(chain: Interceptor.Chain): Response {
        var accessToken = gateway.accessToken
        if (accessToken == null || accessToken.isExpires)
            accessToken = gateway.requestAccessToken()
        var response = executeRealRequest(chain, accessToken?.accessToken)
        // Only one retry runs, and the second response is returned whatever its code.
        if (response.code == 401) {
            response.close()
            accessToken = gateway.requestAccessToken()
            response = executeRealRequest(chain, accessToken?.accessToken)
        }
        return response
    }

    private fun executeRealRequest(chain: Interceptor.Chain, token: String?): Response {
        // A null token still sends the header, with the value "Bearer ".
        return chain.request()
            .newBuilder()
            .addHeader("Authorization", "Bearer ${token ?: ""}")
            .build()
            .let(chain::proceed)
    }
}

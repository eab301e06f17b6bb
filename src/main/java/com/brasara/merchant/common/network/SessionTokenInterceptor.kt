package com.brasara.merchant.common.network

import com.brasara.merchant.common.config.Config
import com.brasara.merchant.pojo.UserToken
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SessionTokenInterceptor : Interceptor {

    // Read from the current Config.cache: Api keeps this interceptor while App (and Config.init) can start again.
    private val userToken: UserToken? get() = Config.cache.get<UserToken>(Config.USER_TOKEN.name)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // Read the delegate once so the check and the header use the same token; a missing or
        // invalid token sends the request unchanged.
        val token = userToken
        return chain.proceed(
            if (token == null || !token.isValid) request else request.newBuilder()
                .addHeader("SessionToken", token.token)
                .build()
        )
    }
}

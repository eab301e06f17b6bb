/*
 * Builds one shared Retrofit instance on an OkHttp client whose interceptors handle requests in
 * the order session token, error, gateway, with the base URL Network.config.path plus "/api/", and
 * hands out service proxies from it.
 */
package com.brasara.merchant.common.network

import com.syrazo.network.GatewayInterceptor
import com.syrazo.network.Network
import kotlin.reflect.KClass
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Api {

    private val apiCache = HashMap<KClass<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(api: KClass<T>): T {
        // Each service class is created once and then reused; the unchecked cast holds because the
        // stored value came from create(api.java).
        return (apiCache[api] ?: retrofit.create(api.java).apply {
            apiCache[api] = this
        }) as T
    }

    private val client = Network.newClient()
        .addInterceptor(SessionTokenInterceptor())
        .addInterceptor(ErrorInterceptor())
        .addInterceptor(GatewayInterceptor())
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl("${Network.config.path}/api/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .build()

    // Not cached: a new service instance is created on every call
    fun get(): ServiceApi = retrofit.create(ServiceApi::class.java)
}

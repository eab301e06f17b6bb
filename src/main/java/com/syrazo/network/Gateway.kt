/*
 * Obtains an OAuth client-credentials token from the configured server and keeps it in a delegated
 * property backed by Network.cache. Reads check the in-memory configCache first, then parse JSON
 * from the shared store and memoize the result. requestAccessToken blocks on an HTTP/1.1 client
 * limited to TLS 1.2. It overwrites the stored token with the parsed response, or with null on any
 * failure, and returns it.
 */
package com.syrazo.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.TimeUnit

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

class Gateway {

    // Stored under "AccessToken": read from the config cache first, then from the shared store
    var accessToken by object : ReadWriteProperty<Any, AccessToken?> {
        private val cache = Network.cache
        private val k = "AccessToken"
        override fun getValue(thisRef: Any, property: KProperty<*>): AccessToken? {
            return if (cache.configCache.containsKey(k))
                cache.configCache[k] as AccessToken?
            else {
                // On a configCache miss, the stored JSON is parsed and put into configCache, so
                // later reads skip parsing.
                val data = cache.share.get(k)
                if (data == null) null else
                    (cache.gson.fromJson<Any?>(data, object : TypeToken<AccessToken>() {}.type) as AccessToken)
                        .also { cache.configCache.put(k, it) }
            }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: AccessToken?) {
            cache.set(k, value)
        }
    }
        /**
         * Only this class can assign the token, which requestAccessToken does on every call.
         */
        private set

    private val gson = Gson()

    /**
     * Only TLS 1.2 with these three AES-128-GCM suites is offered, so a server supporting none of
     * them fails the handshake and the token becomes null.
     */
    private val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_2)
        .cipherSuites(
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
        )
        .build()

    /**
     * Each of connect, read and write is capped at 10 seconds.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(logger())
        .connectionSpecs(arrayListOf(spec))
        .connectionSpecs(arrayListOf(spec))
        .protocols(arrayListOf(Protocol.HTTP_1_1))
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    fun requestAccessToken(): AccessToken? {
        val request = Request.Builder()
            .url(
                "${Network.config.path}/oauth/token?grant_type=client_credentials&client_id=${Network.config.id}&client_secret=${Network.config.secret}"
            )
            .build()
        try {
            client
                .newCall(request)
                .execute()
                .apply {
                    // On 200, the body is parsed and its expiry is stamped before the token is
                    // stored.
                    if (code == 200) {
                        accessToken = gson
                            .fromJson(body!!.string(), AccessToken::class.java)
                            .also {
                                it.resetExpiresTime()
                            }
                    } else
                        accessToken = null
                    // Closing releases the connection on both branches.
                    close()
                }
        } catch (e: Exception) {
            // Network, timeout and parse failures all clear the stored token.
            accessToken = null
        }

        return accessToken
    }

    private fun logger(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // At NONE the interceptor logs nothing.
        logging.level = HttpLoggingInterceptor.Level.NONE
        return logging
    }
}

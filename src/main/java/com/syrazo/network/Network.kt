/*
 * A process-wide singleton holding shared network settings, the config cache and a factory for
 * OkHttp client builders. init must run before cache is read, and the config setters mutate the
 * one shared Config, which LoggingInterceptor reads on every call.
 */
package com.syrazo.network

import android.content.Context

import java.util.concurrent.TimeUnit

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.TlsVersion

import rx.android.cache.Cache

object Network{


    /**
     * lateinit: reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var cache:Cache
        private set

    fun init(context: Context):Network{
        cache = Cache(context, "config")
        return this
    }

    val config = Config()

    /**
     * Applies the block to the shared Config and returns Network so it can be chained after init.
     */
    fun config(configBlock:Config.() -> Unit):Network{
        config.configBlock();
        return this
    }

    /**
     * Fluent setters each return the same Config, and the properties can only be changed through
     * them.
     */
    class Config {
        var debug = false
            private set
        fun debug(debug:Boolean):Config{
            this.debug = debug
            return this
        }

        var path = ""
            private set
        fun path(path:String):Config{
            this.path = path
            return this
        }

        var id = ""
            private set
        fun id(id:String):Config{
            this.id = id
            return this
        }

        var secret = ""
            private set
        fun secret(secret:String):Config{
            this.secret = secret
            return this
        }

        /**
         * Restricts handshakes to TLS 1.2 with three AES-128-GCM cipher suites.
         */
        val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build()

    }


    /**
     * Returns an unbuilt builder so callers can add interceptors before build(); it allows only
     * HTTP/1.1, with 10-second connect, read and write timeouts.
     */
    fun newClient():OkHttpClient.Builder{
        return OkHttpClient.Builder()
                .connectionSpecs(arrayListOf(config.spec))
                .protocols(arrayListOf(Protocol.HTTP_1_1))
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
    }

}

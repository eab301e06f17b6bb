/*
 * Gives each CacheKeys typed access to Config.cache in three forms: a property delegate, a change
 * stream, or a stream that starts with the current value. Reads check the in-memory configCache
 * first, then parse the JSON string in share with Gson and memoize the result. Writes go through
 * the cache's set operator. The debug helper opens ConfigInfoActivity with a list of labelled
 * build details.
 */
@file:JvmName("ConfigKt")

package com.brasara.merchant.common.config

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.brasara.merchant.R
import io.reactivex.Observable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.common.Optional
import rx.android.debug.ConfigInfoActivity
import rx.android.router.router

/**
 * Config.cache is captured when the delegate is made, so Config.init must come first, and the
 * delegate keeps that instance if init runs again.
 */
inline fun <reified T> Config.CacheKeys<T>.property(): ReadWriteProperty<Any, T?> {
    val cache = Config.cache
    val name = this.name
    return object : ReadWriteProperty<Any, T?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T? {
            if (cache.configCache.containsKey(name))
                return cache.configCache[name] as T?
            val value = cache.share[name] ?: return null
            // The reified T lets the TypeToken carry the full generic type, so AREA parses into a
            // List of Area rather than generic maps.
            val type = object : TypeToken<T>() {}.type
            return (cache.gson.fromJson<T>(value, type) as T).also { cache.configCache[name] = it }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            cache[name] = value
        }
    }
}

inline fun <reified T : Any> Config.CacheKeys<T>.property(default: T): ReadWriteProperty<Any, T> {
    val cache = Config.cache
    val name = this.name
    return object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            if (cache.configCache.containsKey(name))
                return cache.configCache[name] as T? ?: default
            val value = cache.share[name] ?: return default
            val type = object : TypeToken<T>() {}.type
            // A JSON null is memoized as null, and the getter then returns default.
            return (cache.gson.fromJson<T>(value, type) as T?).also { cache.configCache[name] = it }
                ?: default
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            cache[name] = value
        }
    }
}

fun <T> Config.CacheKeys<T>.observable(): Observable<Optional<T>> = Config.cache.observable(name)

inline fun <reified T> Config.CacheKeys<T>.stickyObservable(): Observable<Optional<T?>?> {
    val cache = Config.cache
    val name = this.name

    // The start value is read when this function is called, not when a subscriber attaches; later
    // changes from cache.observable follow it.
    val value = if (cache.configCache.containsKey(name)) {
        cache.configCache[name] as T?
    } else {
        cache.share[name]?.let { v ->
            val type = object : TypeToken<T>() {}.type
            (cache.gson.fromJson<T>(v, type) as T).also { cache.configCache[name] = it }
        }
    }
    return Observable.concat(Observable.just(Optional(value)), cache.observable(name))
}

/**
 * 打开配置信息调试界面
 */
fun Context.showConfigInfo() {
    // Every pair is non-null, so all ten entries are kept.
    val configs = listOfNotNull(
        "应用名" to getString(R.string.app_name),
        "包名" to applicationContext.packageName,
        "版本" to "11.3.0 (28744354)",
        "环境" to "productrelease",
        "编译时间" to "2024-08-26 16:34:26",
        "Git" to "d4dd23cf7f03c2b951808cae6956b6849cac6121",
        "网关地址" to "https://gateway.merchant-app.example",
        "H5地址" to "https://h5.merchant-app.example",
        "EAI 地址" to "https://eai.merchant-app.example",
        "EAI KEY" to "YOUR_EAI_KEY",
    )

    router(this, ConfigInfoActivity::class)
        .with("configs", ArrayList(configs))
        .start()
}

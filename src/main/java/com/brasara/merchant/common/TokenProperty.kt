/*
 * Delegates a nullable UserToken stored under one key. Reads use the in-memory configCache first,
 * then parse JSON from cache.share with Gson and memoize the result. Writes go to cache.set.
 */
package com.brasara.merchant.common

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.UserToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache

internal class TokenProperty(private val cache: Cache, private val key: String) :
    ReadWriteProperty<Any, UserToken?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
        // Checking containsKey lets a cached null be returned without rereading share.
        if (cache.configCache.containsKey(key)) {
            return cache.configCache[key] as UserToken?
        }
        val json = cache.share[key]
        if (json != null) {
            val type = object : TypeToken<UserToken>() {}.type
            // If Gson yields null, for example from the JSON text null, this throws instead of
            // returning null.
            val value = cache.gson.fromJson<UserToken>(json, type)
                ?: throw NullPointerException("null cannot be cast to non-null type com.brasara.merchant.pojo.UserToken")
            cache.configCache[key] = value
            return value
        }
        return null
    }


    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
        cache.set(key, value)
    }

}

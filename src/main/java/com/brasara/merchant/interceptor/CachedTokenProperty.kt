/*
 * Delegated property for the user token. A read tries an in-memory map first; on a miss it parses
 * the JSON stored under the same key with Gson and keeps the result in the map, so later reads
 * skip parsing. Writes go to cache.set.
 */
package com.brasara.merchant.interceptor

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.UserToken

import rx.android.cache.Cache

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedTokenProperty(private val cache: Cache,
                          private val key: String) : ReadWriteProperty<Any, UserToken?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
        // A key that is present with a null value returns null without reading the stored JSON.
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as UserToken?
        } else {
            // Fall back to the persisted JSON and keep the parsed value in memory
            val json = cache.share[key] ?: return null
            val token = cache.gson.fromJson<Any?>(json, object : TypeToken<UserToken>() {}.type) as UserToken
            cache.configCache.put(key, token)
            token
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) =
            cache.set(key, value)
}

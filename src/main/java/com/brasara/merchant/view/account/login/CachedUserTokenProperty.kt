/*
 * Does the same read-through as the string delegate, but for a UserToken. The stored JSON is
 * parsed once with gson, kept in configCache, and assignments go through Cache.set.
 */
package com.brasara.merchant.view.account.login

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.UserToken
import rx.android.cache.Cache
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedUserTokenProperty(private val cache: Cache, private val key: String) : ReadWriteProperty<Any, UserToken?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as UserToken?
        } else {
            val jsonString: String? = cache.share.get(key)
            // Missing JSON yields null without caching anything, so the next read checks share
            // again.
            if (jsonString == null) {
                null
            } else {
                // For a non-generic class like UserToken, the TypeToken gives gson a plain
                // UserToken type.
                val type = object : TypeToken<UserToken>() {}.type
                // a stored null value is not accepted
                val value = cache.gson.fromJson<Any>(jsonString, type) as UserToken
                cache.configCache[key] = value
                value
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
        cache.set(key, value)
    }
}

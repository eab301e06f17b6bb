/*
 * Property delegate for a UserToken. A read checks the in-memory configCache first, otherwise
 * parses the JSON string from cache.share with Gson and memoises a non-null result; a write goes
 * straight to cache.set.
 */
package com.brasara.merchant.view.loading

import com.brasara.merchant.pojo.UserToken

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import rx.android.cache.Cache

class TokenCacheDelegate(private val cache: Cache, private val key: String) : ReadWriteProperty<Any, UserToken?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
        // containsKey means a key mapped to null in configCache returns null without reading
        // share.
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as UserToken?
        } else {
            val token = cache.share.get(key)?.let {
                cache
                        .gson
                        .fromJson<UserToken>(it, UserTokenTypeToken().type)!!
            }
            // A missing token is not memoised, so later reads try share again.
            if (token == null) {
                null
            } else {
                cache.configCache[key] = token
                token
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
        cache.set(key, value)
    }
}

/*
 * A delegated property that reads a UserToken from the in-memory configCache first. Otherwise it
 * parses JSON from cache.share with Gson and memoizes any non-null result. Writes go to cache.set.
 */
package com.brasara.merchant.service.outworker

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.UserToken

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import rx.android.cache.Cache

class UserTokenProperty(private val cache:Cache, private val key:String) : ReadWriteProperty<Any,UserToken?>{
    override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
        return if (cache.configCache.containsKey(key)) {
            // A key present in configCache is returned as is, even when it maps to null, and the
            // shared store is not read.
            cache.configCache[key] as UserToken?
        } else {
            val data = cache.share.get(key)
            val result: UserToken? =
                if (data != null) {
                    val type = object : TypeToken<UserToken>() {}.type
                    cache.gson.fromJson<Any?>(data, type) as UserToken
                } else {
                    null
                }
            // A missing entry is not cached, so each later read checks the shared store again.
            if (result != null) {
                cache.configCache.put(key, result)
            }
            result
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
        // The value is passed only to cache.set, and this method leaves configCache unchanged.
        cache.set(key, value)
    }

}

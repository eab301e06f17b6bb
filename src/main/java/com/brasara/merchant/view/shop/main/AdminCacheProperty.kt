/*
 * Lets a Boolean property be read from and written to the shared Cache under a fixed key: reads
 * try the in-memory configCache first, then parse stored JSON with Gson, and writes go through
 * Cache.set.
 */
package com.brasara.merchant.view.shop.main

import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache

class AdminCacheProperty(private val cache: Cache, private val key: String): ReadWriteProperty<Any, Boolean?> {

    // 先查内存缓存，再从持久化存储中解析并写回内存缓存
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? {
        // containsKey is checked, not the looked-up value, so a key cached as null returns null
        // without reading storage.
        if (cache.configCache.containsKey(key)) {
            return cache.configCache[key] as Boolean?
        }
        val json = cache.share.get(key) ?: return null
        val value = cache.gson.fromJson<Boolean?>(json, object : TypeToken<Boolean>() {}.type) as Boolean
        cache.configCache[key] = value
        return value
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
        cache.set(key, value)
    }
}

/*
 * A delegated Store property over the shared Cache: a read returns the configCache entry for the
 * key if one exists, else parses the stored JSON with Gson and caches it in memory, and a write
 * goes to Cache.set.
 */
package com.brasara.merchant.view.shop.main

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.Store
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache

class StoreCacheProperty(private val cache: Cache, private val key: String): ReadWriteProperty<Any, Store?> {

    // 先查内存缓存，再从持久化存储中解析并写回内存缓存
    override fun getValue(thisRef: Any, property: KProperty<*>): Store? {
        // Presence of the key decides, so a stored null is returned as null without going to
        // storage.
        if (cache.configCache.containsKey(key)) {
            return cache.configCache[key] as Store?
        }
        val json = cache.share.get(key) ?: return null
        val value = cache.gson.fromJson<Store?>(json, object : TypeToken<Store>() {}.type) as Store
        cache.configCache[key] = value
        return value
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Store?) {
        cache.set(key, value)
    }
}

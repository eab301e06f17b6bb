/*
 * Property delegate for a stored version string. It reads from configCache when the key is
 * present, otherwise parses the share entry with Gson and memoises it if non-null; a write goes
 * straight to cache.set.
 */
package com.brasara.merchant.view.loading

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import rx.android.cache.Cache

class VersionCacheDelegate(private val cache: Cache, private val key: String) : ReadWriteProperty<Any, String?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String? {
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as String?
        } else {
            val version = cache.share.get(key)?.let {
                cache
                        .gson
                        .fromJson<String>(it, VersionTypeToken().type)!!
            }
            // Null is not memoised, so later reads retry share.
            if (version == null) {
                null
            } else {
                cache.configCache[key] = version
                version
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        cache.set(key, value)
    }
}

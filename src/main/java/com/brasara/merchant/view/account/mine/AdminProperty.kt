/*
 * Backs a nullable Boolean flag with the shared Cache. Reads try the in-memory configCache, and on
 * a miss decode the persisted string under the same key with Gson and memoize the result. Writes
 * go through the Cache's indexed set.
 */
package com.brasara.merchant.view.account.mine

import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache

// Reads from the in-memory cache first, then from the persisted JSON.
internal class AdminProperty(private val cache: Cache, private val key: String) :
    ReadWriteProperty<Any, Boolean?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? {
        // This uses containsKey rather than a null check, so a key that is cached with a null
        // value returns null without touching persisted storage.
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as Boolean?
        } else {
            cache.share.get(key)?.let {
                val type: Type = AdminTypeToken().type
                (cache.gson.fromJson<Boolean>(it, type) as Boolean).also { config ->
                    cache.configCache[key] = config
                }
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
        cache[key] = value
    }
}

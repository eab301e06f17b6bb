/*
 * Persists the current Store through the shared Cache. A read is served from configCache if the
 * key is present. Otherwise the persisted string is decoded with Gson, cached in memory for later
 * reads and returned. An assignment, including null, goes to the Cache's indexed set.
 */
package com.brasara.merchant.view.account.mine

import com.brasara.merchant.pojo.Store
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache

// Reads from the in-memory cache first, then from the persisted JSON.
internal class StoreProperty(private val cache: Cache, private val key: String) :
    ReadWriteProperty<Any, Store?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Store? {
        // A key present with a null value returns null here and does not fall back to the
        // persisted copy.
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as Store?
        } else {
            // When nothing is persisted under the key, the result is null and nothing is cached,
            // so the next read checks storage again.
            cache.share.get(key)?.let {
                val type: Type = StoreTypeToken().type
                (cache.gson.fromJson<Store>(it, type) as Store).also { config ->
                    cache.configCache[key] = config
                }
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Store?) {
        cache[key] = value
    }
}

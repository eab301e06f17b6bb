/*
 * Adapter-side delegate with the same read path as ActivityStoreProperty: a Store comes from
 * configCache, or else is parsed from cache.share and cached, and setValue passes the value to
 * cache.set.
 */
package com.brasara.merchant.view.shop.switching

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.Store
import rx.android.cache.Cache
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 在 [RecyclerViewAdapter] 中使用的配置信息属性代理.
 */
class AdapterStoreProperty(
    private val cache: Cache,
    private val key: String
) : ReadWriteProperty<Any?, Store?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Store? {
        // Presence of the key decides the branch, so a cached null is returned as is.
        return if (cache.configCache.containsKey(key))
            cache.configCache[key] as Store?
        else
            cache.share.get(key)?.let {
                val type = object : TypeToken<Store>() {}.type
                // A null result from Gson makes !! throw rather than return null.
                cache.gson.fromJson<Store>(it, type)!!.also { value ->
                    cache.configCache[key] = value
                }
            }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Store?) {
        cache.set(key, value)
    }
}

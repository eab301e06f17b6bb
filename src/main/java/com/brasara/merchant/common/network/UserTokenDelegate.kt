/*
 * Backs a nullable UserToken property with one key of a Cache. Reads use configCache first; on a
 * miss they parse the JSON from share with Gson and keep the result in configCache. Writes go
 * through the cache's indexed set.
 */
package com.brasara.merchant.common.network

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.pojo.UserToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache

class UserTokenDelegate(private val cache: Cache, private val key: String) : ReadWriteProperty<Any, UserToken?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
        // This uses containsKey rather than a null check, so a key already holding null returns
        // null without parsing JSON.
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as UserToken?
        } else {
            // Fall back to the persisted JSON and keep the parsed token in memory
            cache.share.get(key)?.let {
                val type = object : TypeToken<UserToken>() {}.type
                (cache.gson.fromJson<Any>(it, type) as UserToken).also { token -> cache.configCache[key]=token }
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
        cache[key] = value
    }

}

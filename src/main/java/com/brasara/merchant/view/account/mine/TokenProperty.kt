/*
 * Delegates the logged-in UserToken to the shared Cache. It reads through a two-level lookup,
 * in-memory configCache then persisted JSON, and writes through the Cache's indexed set.
 * MineActivity reads it for display and assigns null on logout.
 */
package com.brasara.merchant.view.account.mine

import com.brasara.merchant.pojo.UserToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache

// Reads from the in-memory cache first, then from the persisted JSON.
internal class TokenProperty(private val cache: Cache, private val key: String) :
    ReadWriteProperty<Any, UserToken?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
        // For example, with an empty configCache and a stored token string, the string is decoded,
        // put into configCache and returned, and the second read skips storage.
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as UserToken?
        } else {
            cache.share.get(key)?.let {
                val type: Type = TokenTypeToken().type
                (cache.gson.fromJson<UserToken>(it, type) as UserToken).also { config ->
                    cache.configCache[key] = config
                }
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
        cache[key] = value
    }
}

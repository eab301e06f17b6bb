/*
 * A delegated property holding one string under a fixed key of the given Cache. A read checks
 * configCache first, then parses the JSON stored in share and keeps the result in configCache. A
 * write is handed to Cache.set.
 */
package com.brasara.merchant.view.account.login

import com.google.gson.reflect.TypeToken
import rx.android.cache.Cache
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedStringProperty(private val cache: Cache, private val key: String) : ReadWriteProperty<Any, String?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): String? {
        // An entry already in configCache wins even when it holds null, so share is not read again
        // for that key.
        return if (cache.configCache.containsKey(key)) {
            cache.configCache[key] as String?
        } else {
            val jsonString: String? = cache.share.get(key)
            if (jsonString == null) {
                null
            } else {
                val type = object : TypeToken<String>() {}.type
                // a stored null value is not accepted
                val value = cache.gson.fromJson<Any>(jsonString, type) as String
                cache.configCache[key] = value
                value
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        cache.set(key, value)
    }
}

/*
 * Read-only property delegate that fetches a value by key through the supplied getter on the first
 * read and keeps it. When marked required, it throws IllegalArgumentException if that first result
 * is null.
 */
package rx.android.router

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ExtrasProperty<T>(private val key: String,
                        private val getter: (String) -> T,
                        private val required: Boolean = false) : ReadOnlyProperty<Any, T> {
    private var value: T? = null
    private var isInit = false

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // The getter runs only on the first read. Later reads return the cached value, so changes
        // at the source are not seen afterwards.
        if (!isInit) {
            value = getter(key)
            isInit = true
            if (required && value == null) {
                throw IllegalArgumentException("this key $key is required")
            }
        }
        return value as T
    }
}

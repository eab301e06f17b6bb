package rx.android.cache

import android.content.Context

/**
 * The persisted half of Cache: JSON strings in the SharedPreferences file of the given name.
 */
class Shared(context: Context, name: String) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    operator fun get(key: String): String? = preferences.getString(key, null)

    // A null value removes the key.
    operator fun set(key: String, value: String?) {
        preferences.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
}

/*
 * One shared Gson parses to reified types; a null string gives null.
 */
package rx.android.common

import com.google.gson.Gson

val gson = Gson()

inline fun <reified T> String?.json(): T? {
    return gson.fromJson(this ?: return null, T::class.java)
}

fun Any.toJson(): String = gson.toJson(this)

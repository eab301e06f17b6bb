/*
 * Keeps keyed values in an in-memory map backed by a Shared store that holds them as Gson JSON
 * strings, and broadcasts each write on a subject. Reads check the map first and fall back to
 * parsing the stored string, caching the result. Writes update the map, notify subscribers, then
 * persist. The observable and delegate helpers are built on get and set, so a change made through
 * a property delegate also reaches key observers.
 */
package rx.android.cache

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.common.Optional

@Suppress("MemberVisibilityCanPrivate")
class Cache(context: Context, name: String) {
    val share = Shared(context, name)
    val configCache: HashMap<String, Any?> = HashMap()
    val gson = Gson()
    /**
     * A key already in the map wins even when its value is null, so after set(key, null) this
     * returns null without reading the store. The reified T supplies the TypeToken, so generic
     * types such as List<Item> parse with their element type.
     */
    inline fun <reified T> get(key: String): T? {
        return if (configCache.containsKey(key)) {
            configCache[key] as T?
        } else {
            val g = share.get(key) ?: return null
            val type = object : TypeToken<T>() {}.type
            val o = gson.fromJson<Any?>(g, type) as T
            configCache[key] = o
            return o
        }
    }

    /**
     * The map is updated before emitting, so a subscriber calling get from onNext sees the new
     * value; a null value is passed to the store as null rather than serialized.
     */
    operator fun <T> set(key: String, value: T?) {
        configCache[key] = value
        observable.onNext(key to value)
        if (value != null) {
            share.set(key, gson.toJson(value))
        } else {
            share.set(key, null)
        }
    }

    private val observable = PublishSubject.create<Pair<String, Any?>>()
    /**
     * Emits only writes to this key made after subscribing; the cast is unchecked, so a mismatched
     * T fails only where the value is used.
     */
    fun <T> observable(key: String): Observable<Optional<T>> {
        return observable.filter { it.first == key }
                .map {
                    Optional(it.second as T?)
                }
    }

    // Emits the current value first, then every later change of the key.
    inline fun <reified T> stickyObservable(key: String): Observable<Optional<T>> {
        val last = get<T>(key)
        return Observable.concat(Observable.just(Optional(last)), observable(key))
    }

    inline fun <reified T> property(key: String): ReadWriteProperty<Any, T> {
        return object : ReadWriteProperty<Any, T> {
            override fun getValue(thisRef: Any, property: KProperty<*>): T {
                // Unlike the overload taking a default, an absent key has no fallback here.
                return get<T>(key) as T
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
                set(key, value)
            }
        }
    }

    inline fun <reified T : Any> property(key: String, default: T): ReadWriteProperty<Any, T> {
        return object : ReadWriteProperty<Any, T> {
            override fun getValue(thisRef: Any, property: KProperty<*>): T {
                // An absent key or a stored null returns default, e.g. property("count", 0) reads
                // 0 until a value is set.
                return get<T>(key) ?: default
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
                set(key, value)
            }
        }
    }
}

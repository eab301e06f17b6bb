@file:JvmName("ObservableExtKt")

package rx.android.common

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

fun <T> Observable<T>.distinctUntilTimeChanged(time: Long, unit: TimeUnit): Observable<T> {
    return distinctUntilTimeChanged(time, unit) { t1, t2 -> t1 == t2 }
}

// Drops an item only if it matches the previous one and arrives within the interval since the last emitted item
fun <T> Observable<T>.distinctUntilTimeChanged(time: Long, unit: TimeUnit, comparator: (T, T) -> Boolean): Observable<T> = Observable.defer {
    val millis = unit.toMillis(time)
    // Each subscription to the returned Observable gets its own lastTime.
    var lastTime = 0L
    // With a 1000 ms window, A at 0 is emitted, A at 500 is dropped, and A at 1200 passes because
    // 1200 - 0 >= 1000.
    map { it to System.currentTimeMillis() }
        .distinctUntilChanged { t1, t2 -> comparator(t1.first, t2.first) && (t2.second - lastTime < millis) }
        .map { lastTime = it.second;it.first }
}

fun Array<Observable<CharSequence>>.allNotNullOrEmpty(): Observable<Boolean> {
    // An empty text counts as false.
    return map { it.map { text -> text.isNotEmpty() } }.allTrue()
}

fun List<Observable<CharSequence>>.allNotNullOrEmpty(): Observable<Boolean> {
    return map { it.map { text -> text.isNotEmpty() } }.allTrue()
}

@JvmName("allNotNullOrEmptyOf")
fun allNotNullOrEmpty(vararg inputs: Observable<CharSequence>): Observable<Boolean> = inputs.toList().allNotNullOrEmpty()

fun Array<Observable<Boolean>>.allTrue(): Observable<Boolean> {
    // Nothing is emitted until every source has emitted at least once.
    return Observable.combineLatest(this) { list -> list.all { it as Boolean } }
}

fun List<Observable<Boolean>>.allTrue(): Observable<Boolean> {
    return Observable.combineLatest(this) { list -> list.all { it as Boolean } }
}

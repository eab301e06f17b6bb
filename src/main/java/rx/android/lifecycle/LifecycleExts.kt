/*
 * Exposes a Lifecycle as an RxJava stream of its events, plus filters that let only one kind of
 * event through.
 */
package rx.android.lifecycle

import androidx.lifecycle.Lifecycle

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

fun Lifecycle.toObservable(): Observable<Lifecycle.Event> {
  // A BehaviorSubject replays the latest event, so a subscriber that arrives later still sees the
  // current event first.
  val observable = BehaviorSubject.create<Lifecycle.Event>()
  addObserver(LifecycleListener(observable))
  return observable
}

fun Observable<Lifecycle.Event>.onLife(event: Lifecycle.Event): Observable<Lifecycle.Event> =
  this.filter { it === event }

fun Observable<Lifecycle.Event>.onCreate() = onLife(Lifecycle.Event.ON_CREATE)
fun Observable<Lifecycle.Event>.onStart() = onLife(Lifecycle.Event.ON_START)
fun Observable<Lifecycle.Event>.onResume() = onLife(Lifecycle.Event.ON_RESUME)
fun Observable<Lifecycle.Event>.onPause() = onLife(Lifecycle.Event.ON_PAUSE)
fun Observable<Lifecycle.Event>.onStop() = onLife(Lifecycle.Event.ON_STOP)
fun Observable<Lifecycle.Event>.onDestroy() = onLife(Lifecycle.Event.ON_DESTROY)

/**
 * The extension onDestroy and this function both compile to a static onDestroy(Observable), so a
 * separate JVM name avoids the clash.
 */
@JvmName("onDestroyOf")
fun onDestroy(life: Observable<Lifecycle.Event>) = life.onDestroy()

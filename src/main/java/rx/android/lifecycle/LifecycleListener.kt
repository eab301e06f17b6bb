/*
 * Forwards each lifecycle callback to the subject as the matching event, which is how
 * Lifecycle.toObservable fills its stream.
 */
package rx.android.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.subjects.BehaviorSubject

internal class LifecycleListener(private val observable: BehaviorSubject<Lifecycle.Event>) :
  LifecycleObserver {

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate() {
    observable.onNext(Lifecycle.Event.ON_CREATE)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onStart() {
    observable.onNext(Lifecycle.Event.ON_START)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onResume() {
    observable.onNext(Lifecycle.Event.ON_RESUME)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun onPause() {
    observable.onNext(Lifecycle.Event.ON_PAUSE)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onStop() {
    observable.onNext(Lifecycle.Event.ON_STOP)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    // After ON_DESTROY is emitted the subject completes, ending every subscription; a completed
    // subject ignores any later onNext.
    observable.onNext(Lifecycle.Event.ON_DESTROY)
    observable.onComplete()
  }
}

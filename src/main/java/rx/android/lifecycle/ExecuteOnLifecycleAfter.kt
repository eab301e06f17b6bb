/*
 * Defers blocks until a chosen lifecycle event has been observed, then runs the queued blocks in
 * order and runs any later block at once. The observer's afterState sets isAfter and drains
 * listAfterRunner, and execute reads isAfter to decide between running and queueing; isAfter is
 * never reset once set.
 */
package rx.android.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ExecuteOnLifecycleAfter(lifecycle: Lifecycle, event: Lifecycle.Event) {
  private val listAfterRunner = ArrayList<() -> Unit>()
  private var isAfter = false

  init {
    // addObserver brings a new observer up to the lifecycle's current state, so create, start or
    // resume events that already happened are still delivered here.
    lifecycle.addObserver(object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
      fun onCreate() {
        afterState(Lifecycle.Event.ON_CREATE)
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_START)
      fun onStart() {
        afterState(Lifecycle.Event.ON_START)
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
      fun onResume() {
        afterState(Lifecycle.Event.ON_RESUME)
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
      fun onPause() {
        afterState(Lifecycle.Event.ON_PAUSE)
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
      fun onStop() {
        afterState(Lifecycle.Event.ON_STOP)
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
      fun onDestroy() {
        afterState(Lifecycle.Event.ON_DESTROY)
      }

      fun afterState(e: Lifecycle.Event) {
        if (event === e) {
          this@ExecuteOnLifecycleAfter.isAfter = true
          listAfterRunner.forEach { t -> t.invoke() }
          listAfterRunner.clear()
        }
      }
    })
  }

  fun execute(block: () -> Unit) {
    if (isAfter) block.invoke()
    else listAfterRunner.add(block)
  }
}

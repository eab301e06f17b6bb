/*
 * Tracks whether the GPS and network location providers are enabled and publishes that as a
 * stream. The subject is seeded with the state read at construction, so every subscriber gets a
 * value at once. After init registers for provider-change broadcasts, each broadcast pushes a
 * freshly read state, even one equal to the last. Call init before release, which completes the
 * stream and unregisters the receiver.
 */
package rx.android.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LocationProvider(private val context: Context) {
    private val locationManager: LocationManager
    private val locationProviderObservable: BehaviorSubject<ProviderState>
    val observable: Observable<ProviderState>

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            locationProviderObservable.onNext(currState)
        }
    }

    fun init() {
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(receiver, filter)
    }

    fun release() {
        locationProviderObservable.onComplete()
        context.unregisterReceiver(receiver)
    }

    data class ProviderState(
        val gps: Boolean,
        val network: Boolean
    ) {
        /**
         * For gps = true and network = false, all is false and any is true.
         */
        val all: Boolean
        val any: Boolean

        init {
            all = gps && network
            any = gps || network
        }
    }

    /**
     * locationManager must be assigned before createDefault reads currState, because currState
     * queries it; initializers and init blocks run in declaration order.
     */
    init {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationProviderObservable = BehaviorSubject.createDefault(currState)
        observable = locationProviderObservable
    }

    val currState: ProviderState
        get() {
            val gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            return ProviderState(gpsProviderEnabled, networkProviderEnabled)
        }
}

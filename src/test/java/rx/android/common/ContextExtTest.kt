/*
 * Checks three Context extensions under Robolectric. networkConnected must register one callback
 * per subscription and remove each on dispose. alarm must schedule RTC_WAKEUP at the same time on
 * every API level. checkIgnoringBatteryOptimizations must answer true below API 23. atSdk rewrites
 * Build.VERSION.SDK_INT by reflection, so the code under test takes its older-API branch.
 */
package rx.android.common

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ContextExtTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Runs block as on a device at the given API level. */
    private fun <T> atSdk(sdk: Int, block: () -> T): T {
        val saved = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        return try {
            block()
        } finally {
            // Restored in finally, so a failing block still leaves SDK_INT intact for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved)
        }
    }

    @Test
    fun eachSubscriptionToNetworkConnectedUnregistersItsOwnCallback() {
        val manager = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val connected = app.networkConnected()
        val first = connected.subscribe()
        // A second subscription to the same observable registers its own callback, giving two.
        val second = connected.subscribe()
        assertEquals(2, manager.networkCallbacks.size)
        first.dispose()
        second.dispose()
        // Disposing each subscription removes only its own callback, so none remain.
        assertEquals(0, manager.networkCallbacks.size)
    }

    @Test
    fun anAlarmFiresAtTheSameWallClockTimeOnEveryApiLevel() {
        val at = System.currentTimeMillis() + 60_000
        // Distinct request codes keep the two PendingIntents apart. With equal ones, AlarmManager
        // would replace the first alarm instead of adding a second.
        fun operation(code: Int) = PendingIntent.getBroadcast(app, code, Intent("alarm"), PendingIntent.FLAG_IMMUTABLE)
        app.alarm(at, operation(1))
        // API 22 is below 23, so alarm takes its pre-Marshmallow path.
        atSdk(22) { app.alarm(at, operation(2)) }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(listOf(AlarmManager.RTC_WAKEUP to at, AlarmManager.RTC_WAKEUP to at), alarms.map { it.type to it.triggerAtTime })
    }

    @Test
    fun belowApi23BatteryOptimizationNeverHoldsTheAppBack() {
        // assertResult(true) requires exactly one true followed by completion.
        atSdk(22) { app.checkIgnoringBatteryOptimizations().test().assertResult(true) }
    }
}

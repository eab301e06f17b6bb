/*
 * Checks that ServiceHelper holds an execute block while its service is disconnected and runs it
 * with the new binder once the service reconnects. Bound exists only to give bindService a
 * component name.
 */
package rx.android.common

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.brasara.merchant.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceHelperTest {

    class Bound : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    @Test
    fun afterTheServiceDiesABlockWaitsForTheReconnect() {
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, Bound::class.java)
        // bindService for this component now delivers this Binder, not whatever Bound.onBind
        // returns.
        shadowOf(app).setComponentNameAndServiceForBindService(name, Binder())
        // build { it } uses the raw binder itself, so this inside execute is the IBinder.
        val helper = ServiceHelper.builder<IBinder>(app).service(Bound::class).build { it }
        idle()
        val connection = shadowOf(app).boundServiceConnections.single()
        connection.onServiceDisconnected(name)
        val ran = mutableListOf<IBinder>()
        helper.execute { ran += this }
        // Nothing runs while the connection is down.
        assertEquals(emptyList<IBinder>(), ran)
        val restarted = Binder()
        connection.onServiceConnected(name, restarted)
        // The block runs once, with the restarted binder rather than the one that died.
        assertEquals(listOf<IBinder>(restarted), ran)
    }
}

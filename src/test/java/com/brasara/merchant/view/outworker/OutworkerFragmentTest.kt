package com.brasara.merchant.view.outworker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.net.Uri
import android.os.PowerManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.atLocalHour
import com.brasara.merchant.callsFailing
import com.brasara.merchant.callsOn
import com.brasara.merchant.common.CustomScheme
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.idle
import com.brasara.merchant.pojo.OutworkerConfig
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.service.outworker.OutworkerService
import com.brasara.merchant.signIn
import com.brasara.merchant.undeliveredErrors
import com.brasara.merchant.waitFor
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import rx.android.router.FragmentActivity

@RunWith(RobolectricTestRunner::class)
class OutworkerFragmentTest {

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** Signs in and asks for the screen; the screen starts when the returned function is called. */
    private fun screenFor(mobile: String): () -> ActivityController<FragmentActivity> {
        TestGateway.server.reset()
        signIn(mobile)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CustomScheme(host).exec(Uri.parse("native://outworker"))
        idle()
        val started = shadowOf(host).nextStartedActivity
        // The screen is returned unbuilt so the caller decides under which conditions its first
        // requests run.
        return { Robolectric.buildActivity(FragmentActivity::class.java, started).setup() }
    }

    /** Holds back the calls handed to its executor until release, which lets them answer and runs the main looper. */
    private class Held {
        private val gate = CountDownLatch(1)
        /**
         * The executor's only thread first blocks on the gate, so every task submitted later
         * queues behind it in order.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }

        fun release() {
            gate.countDown()
            // shutdown lets the queued calls finish, awaitTermination waits up to 10 s for them,
            // and idle then delivers their results on the main looper.
            executor.shutdown()
            executor.awaitTermination(10, TimeUnit.SECONDS)
            idle()
        }
    }

    /** Taps log out and confirms it in the dialog. */
    private fun FragmentActivity.logOut() {
        findViewById<View>(R.id.logout).performClick()
        idle()
        // The confirm button belongs to the rx.android library's dialog layout, which is why its
        // id comes from that R class.
        ShadowDialog.getLatestDialog().findViewById<View>(rx.android.R.id.rx_dialog_confirm).performClick()
        idle()
    }

    private fun FragmentActivity.stateText() = findViewById<TextView>(R.id.locationStateInfo).text.toString()

    @Test
    fun aFieldWorkerGetsTheConfigStartsTheServiceSeesTheLocationStateAndLogsOut() = atLocalHour(12) {
        val app = RuntimeEnvironment.getApplication()
        TestGateway.server.reset()
        val token = signIn("13800000002")
        // The permissions, the battery exemption and both enabled providers set up here come
        // before the positioning state awaited below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(CustomScheme(host).exec(Uri.parse("native://outworker")))
        idle()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(FragmentActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(FragmentActivity::class.java, started).setup().get()
        val state = screen.findViewById<TextView>(R.id.locationStateInfo)
        waitFor { state.text == app.getString(R.string.positioning) }
        assertEquals(token.userName, screen.findViewById<TextView>(R.id.name).text.toString())
        // The config the gateway returns for this worker is cached as exactly this value.
        assertEquals(OutworkerConfig(8, 20, arrayOf(0, 1, 2, 3, 4, 5, 6)), Config.cache.get<OutworkerConfig>(Config.OUTWORKER_CONFIG.name))
        val service = shadowOf(app).nextStartedService
        assertEquals(OutworkerService::class.java.name, service.component!!.className)
        // The service receives the signed-in user's id as its userId extra.
        assertEquals(token.userId, service.getStringExtra("userId"))

        // the state follows the location providers
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        idle()
        assertEquals(app.getString(R.string.please_open_location), state.text.toString())
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        idle()
        assertEquals(app.getString(R.string.positioning), state.text.toString())

        screen.logOut()
        waitFor { screen.isFinishing }
        // Logging out stops the service, clears the cached token and ends the session on the
        // server.
        assertEquals(OutworkerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(Config.cache.get<UserToken>(Config.USER_TOKEN.name))
        assertFalse(TestGateway.server.isSessionValid(token.token))
    }

    @Test
    fun aUserWhoIsNoFieldWorkerIsToldSoAndNothingStarts() {
        val app = RuntimeEnvironment.getApplication()
        TestGateway.server.reset()
        signIn("13800000001")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CustomScheme(host).exec(Uri.parse("native://outworker"))
        idle()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val state = screen.findViewById<TextView>(R.id.locationStateInfo)
        waitFor { state.text == app.getString(R.string.not_outworker) }
        // For a non-worker, no config is cached and no service is started.
        assertNull(Config.cache.get<OutworkerConfig>(Config.OUTWORKER_CONFIG.name))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aFailedConfigRequestShowsTheFailure() {
        val errors = undeliveredErrors()
        // The whole screen build runs inside callsFailing, so its config request fails and the
        // screen shows get_config_fail.
        val screen = callsFailing(screenFor("13800000002")).get()
        waitFor { screen.stateText() == screen.getString(R.string.get_config_fail) }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun aStatusThatComesWhileTheViewIsOnTheBackStackShowsWhenItReturns() {
        val errors = undeliveredErrors()
        val held = Held()
        // The screen's calls go to Held's executor, so the status answer waits until release.
        val screen = callsOn(held.executor, screenFor("13800000001")).get()
        val fragments = screen.supportFragmentManager
        // Replacing the fragment and adding the change to the back stack removes its view while
        // the fragment stays alive, so the answer arrives with no view to show it on.
        fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        held.release()
        assertEquals(emptyList<Throwable>(), errors)
        // Popping the back stack brings the view back, and it must then show the status that
        // arrived earlier.
        fragments.popBackStackImmediate()
        waitFor { screen.stateText() == screen.getString(R.string.not_outworker) }
    }

    @Test
    fun aFailedLogoutStillSignsOutAndALateOneIsDropped() {
        val errors = undeliveredErrors()
        val screen = screenFor("13800000001")().get()
        waitFor { screen.stateText() == screen.getString(R.string.not_outworker) }
        // Even when the logout call fails, the screen finishes and the cached token is cleared.
        callsFailing { screen.logOut() }
        waitFor { screen.isFinishing }
        assertNull(Config.cache.get<UserToken>(Config.USER_TOKEN.name))

        val held = Held()
        val again = screenFor("13800000001")()
        waitFor { again.get().stateText() == again.get().getString(R.string.not_outworker) }
        // This logout call is held, and the screen is destroyed before release, so its answer
        // reaches a dead screen and must be dropped without an error.
        callsOn(held.executor) { again.get().logOut() }
        again.pause().stop().destroy()
        held.release()
        assertEquals(emptyList<Throwable>(), errors)
    }
}

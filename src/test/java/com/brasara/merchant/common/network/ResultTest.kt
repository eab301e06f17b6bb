/*
 * Opens the shop switching screen after the server expires the session, so the stores call gets a
 * 401. authCheck then clears the stored token, shows a toast and starts AccountActivity. A
 * RESULT_OK from login retries the call, which after a fresh sign-in loads two shops. If login
 * keeps returning without a new token, login is asked for twice and then the call ends with no
 * shops.
 */
package com.brasara.merchant.common.network

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.signIn
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.shop.switching.SwitchingShopActivity
import com.brasara.merchant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** authCheck as the shop switching screen uses it (Api.stores().result(this)). */
@RunWith(RobolectricTestRunner::class)
class ResultTest {

    private lateinit var screen: SwitchingShopActivity
    private val shops get() = screen.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount

    @Before
    fun openWithAnExpiredSession() {
        TestGateway.server.reset()
        signIn("13800000003")
        TestGateway.server.expireSessions()
        screen = Robolectric.buildActivity(SwitchingShopActivity::class.java).setup().get()
    }

    /**
     * The 401 arrives on a network thread, so waitFor keeps running the main looper; peek leaves
     * the intent in place for nextStartedActivity to take and check.
     */
    private fun awaitLogin() = waitFor { shadowOf(screen).peekNextStartedActivity() != null }.let {
        shadowOf(screen).nextStartedActivity.also { assertEquals(AccountActivity::class.java.name, it.component!!.className) }
    }

    @Test
    fun a401ClearsTheTokenOpensLoginAndRetriesTheCall() {
        val login = awaitLogin()
        assertNull(Config.cache.get<UserToken>(Config.USER_TOKEN.name))
        assertEquals("登录已过期，请重新登录", lastToast())
        assertEquals(0, shops)
        signIn("13800000003")
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, null)
        waitFor { shops == 2 }
    }

    @Test
    fun loginIsAskedForAtMostTwiceThenTheCallEnds() {
        repeat(2) {
            // No sign-in happens between these results, so each retry meets another 401.
            shadowOf(screen).receiveResult(awaitLogin(), Activity.RESULT_OK, null)
            idle()
        }
        // The third 401 comes back within this second; nothing on screen changes when the call ends.
        repeat(20) {
            Thread.sleep(50)
            idle()
        }
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(0, shops)
    }
}

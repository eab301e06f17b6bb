/*
 * Tests the launch screen's agreement dialog and where each choice leads. agreementDialog returns
 * the newest dialog, but only while it is showing. Confirming stores the agreed version in
 * Config.cache, lets the delayed area preload land, and opens the account screen for a result; an
 * OK result then starts MainActivity. Cancelling finishes without storing anything, and the dialog
 * returns on the next launch. With the version stored and a token whose nextUrl is a web replace
 * link, no dialog shows and WebActivity opens with the decoded url.
 */
package com.brasara.merchant.view.loading

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.idle
import com.brasara.merchant.pojo.Area
import com.brasara.merchant.signIn
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.main.MainActivity
import com.brasara.merchant.view.web.WebActivity
import com.brasara.merchant.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {

    private fun start(): LoadingActivity =
        Robolectric.buildActivity(LoadingActivity::class.java).setup().get().also { idle() }

    private fun agreementDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun agreeingStartsTheThirdPartiesAndGoesOnToLoginThenHome() {
        TestGateway.server.reset()
        val activity = start()
        agreementDialog()!!.findViewById<View>(R.id.confirm).performClick()
        idle()
        // The stored version is what lets later launches skip the dialog; the second test shows
        // this by setting the same value by hand.
        assertEquals("11.3.0", Config.cache.get<String>(Config.LAST_AGREEMENT_DIALOG_SHOW_VERSION.name))
        // ThirdPart.init ran: its area preload stores the areas 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { Config.cache.get<List<Area>>(Config.AREA.name) != null }

        // Login is started for a result, so the test supplies the answer itself once signIn has
        // put a token in place.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AccountActivity::class.java.name, login.intent.component!!.className)
        signIn("13800000001")
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exitClosesAndAsksAgainNextTimeWhileAnAgreedVersionSkipsTheDialogAndGoesToTheTokensNextUrl() {
        TestGateway.server.reset()
        val first = start()
        agreementDialog()!!.findViewById<View>(R.id.cancel).performClick()
        idle()
        assertTrue(first.isFinishing)
        // Cancelling stores no version and starts nothing; it only finishes.
        assertNull(Config.cache.get<String>(Config.LAST_AGREEMENT_DIALOG_SHOW_VERSION.name))
        assertNull(shadowOf(first).nextStartedActivity)
        start()
        assertTrue(agreementDialog() != null)
        agreementDialog()!!.dismiss()
        idle()

        Config.cache[Config.LAST_AGREEMENT_DIALOG_SHOW_VERSION.name] = "11.3.0"
        val token = signIn("13800000001").apply { nextUrl = "web://replace?url=https%3A%2F%2Fh5.merchant.example%2Fnext" }
        Config.cache[Config.USER_TOKEN.name] = token
        // The third launch is judged by the count of dialogs ever shown, so an unchanged count
        // proves it showed none.
        val dialogs = ShadowDialog.getShownDialogs().size
        val again = start()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        val next = shadowOf(again).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        // nextUrl holds a percent-encoded url in its query, and WebActivity receives it decoded as
        // a Uri extra.
        assertEquals("https://h5.merchant.example/next", next.getParcelableExtra<android.net.Uri>("url").toString())
        assertTrue(again.isFinishing)
    }
}

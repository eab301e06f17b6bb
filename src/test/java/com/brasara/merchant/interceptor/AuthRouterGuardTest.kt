/*
 * Checks that following the home route from a web page while signed out asks for login first, and
 * that the route only goes ahead when login returns RESULT_OK. The link is simulated by calling
 * the WebView client's shouldOverrideUrlLoading directly. The main looper is then idled so that
 * the guard's toast and started screen are in place before the checks.
 */
package com.brasara.merchant.interceptor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.signIn
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.main.MainActivity
import com.brasara.merchant.view.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthRouterGuardTest {

    @Test
    fun openingHomeWhileSignedOutGoesThroughLoginFirst() {
        TestGateway.server.reset()
        val app = RuntimeEnvironment.getApplication()
        ThirdPart.init(app)
        val intent = Intent(app, WebActivity::class.java).putExtra("url", Uri.parse("https://h5.merchant.example/page"))
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val web = page.findViewById<WebView>(R.id.web)
        // A link on the page to the home route.
        fun tapHomeLink() {
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "native://home")
            idle()
        }

        tapHomeLink()
        assertEquals("请先登录", lastToast())
        // nextStartedActivity pops the login intent, so the later null check sees only what the
        // cancel led to.
        val login = shadowOf(page).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, login.component!!.className)
        // A cancelled login drops the pending route, and nothing else is started.
        shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(shadowOf(page).nextStartedActivity)

        tapHomeLink()
        val again = shadowOf(page).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, again.component!!.className)
        // Signing in before RESULT_OK is fed back is what lets the guard continue to MainActivity.
        signIn("13800000001")
        shadowOf(page).receiveResult(again, Activity.RESULT_OK, null)
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }
}

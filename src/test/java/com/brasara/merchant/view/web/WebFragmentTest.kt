/*
 * Tests the order tab of MainActivity, the OrderFragment tagged home_tab_1, which shows the order
 * list page with the token appended in a WebView. A tab index and script pair sent through
 * Observables.navigation makes that tab's page if needed; the script runs once the page has
 * finished loading, and later scripts run at once. The test also covers the error view and its
 * retry, and checks that back in MainActivity goes back in the page when the WebView can.
 */
package com.brasara.merchant.view.web

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Observables
import com.brasara.merchant.idle
import com.brasara.merchant.signIn
import com.brasara.merchant.view.main.MainActivity
import com.brasara.merchant.view.order.OrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {

    @Test
    fun orderTabRunsItsJsRetriesFromTheErrorViewAndGoesBackThroughThePage() {
        TestGateway.server.reset()
        val token = signIn("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The js waits for the tab's page, which is made now.
        Observables.navigation.onNext(1 to "showNew()")
        // Idled so the tab is made and starts loading its URL before the fragment is looked up.
        idle()
        val order = main.supportFragmentManager.findFragmentByTag("home_tab_1") as OrderFragment
        val web = order.requireView().findViewById<WebView>(R.id.web)
        val url = "https://h5.shop-portal.example/app/orderlist?token=${token.token}"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Only after onPageFinished does the waiting showNew() run, so a script sent while the
        // page is still loading is not lost.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals("showNew()", shadowOf(web).lastEvaluatedJavascript)
        // Once the page has finished loading, a later script runs right away.
        Observables.navigation.onNext(1 to "refresh()")
        idle()
        assertEquals("refresh()", shadowOf(web).lastEvaluatedJavascript)

        val error = order.requireView().findViewById<View>(R.id.errorLayout)
        shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, null)
        idle()
        assertEquals(View.VISIBLE, error.visibility)
        web.loadUrl("about:blank") // the error page stands in its place
        // Here the error image is the retry control, and it loads the order URL again.
        order.requireView().findViewById<View>(R.id.errorImg).performClick()
        idle()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, error.visibility)

        // When the WebView can go back, back is used on the page's history and MainActivity stays
        // open.
        shadowOf(web).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(main.isFinishing)
    }
}

/*
 * Checks how a WebView bridge added with addJsBridge handles failing calls, odd arguments and
 * unknown methods. The first test registers its own FailingBridge under "$android" on a bare
 * WebView. The second drives the real page inside the MainActivity tab that navigation_tech
 * selects. In both tests, a call that cannot be answered must leave lastAnswer null and, where
 * this is checked, raise no undelivered RxJava error.
 */
package com.brasara.merchant.common.web

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.callNative
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.idle
import com.brasara.merchant.lastAnswer
import com.brasara.merchant.signIn
import com.brasara.merchant.undeliveredErrors
import com.brasara.merchant.view.main.MainActivity
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JsBridgeDelegateTest {

    /**
     * RxJavaPlugins.reset clears any global hook a test installed, such as one collecting
     * undelivered errors, so it cannot carry over into the next test.
     */
    @After
    fun resetRxHandlers() = RxJavaPlugins.reset()

    /**
     * A bridge whose only method returns an Observable that fails at once with an IOException.
     */
    class FailingBridge {
        @JavascriptInterface
        fun load(): Observable<String> = Observable.error(IOException("timeout"))
    }

    @Test
    fun aBridgeCallThatFailsAnswersNothingAndRaisesNothing() {
        // Errors RxJava could not deliver; an empty list shows the failure was handled inside the
        // bridge.
        val raised = undeliveredErrors()
        val web = WebView(RuntimeEnvironment.getApplication()).apply { addJsBridge("\$android", FailingBridge()) }
        web.callNative("load", """{"callbackId":"f"}""")
        assertNull(web.lastAnswer())
        assertEquals(emptyList<Throwable>(), raised)
    }

    @Test
    fun primitiveParamsNoParamsUnknownMethodsAndMissingCallbackIds() {
        TestGateway.server.reset()
        signIn("13800000001")
        Config.cache[Config.CURRENT_STORE.name] = Api.get().stores().blockingFirst().data!!.first()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.navigation_tech).performClick()
        idle()
        // The tab fragment is looked up by tag only after the click and idle, once the tab has
        // been selected.
        val web = main.supportFragmentManager.findFragmentByTag("home_tab_2")!!.requireView().findViewById<WebView>(R.id.web)
        val bar = main.findViewById<View>(R.id.navigationLayout)

        // params may be a bare boolean: false hides the navigation bar and true shows it again.
        web.callNative("navigationShow", """{"params":false}""")
        assertEquals(View.GONE, bar.visibility)
        // Even with a callbackId, navigationShow sends no answer.
        web.callNative("navigationShow", """{"callbackId":"n","params":true}""")
        assertEquals(View.VISIBLE, bar.visibility)
        assertNull(web.lastAnswer())

        // None of these gets an answer: share, a non-JSON argument, a missing callbackId and an
        // empty callbackId.
        web.callNative("share", """{"callbackId":"u","params":{"title":"x"}}""")
        web.callNative("getCurrentStoreID", "not json")
        web.callNative("getCurrentStoreID", """{"params":{}}""")
        web.callNative("getCurrentStoreID", """{"callbackId":"","params":{}}""")
        assertNull(web.lastAnswer())
        // Unexpected keys in params are ignored, and the store id is still answered.
        web.callNative("getCurrentStoreID", """{"callbackId":"g","params":{"ignored":1}}""")
        assertEquals("""{"callbackId":"g","params":"20001"}""", web.lastAnswer())

        // A tab is not closed by its page.
        web.callNative("close", "{}")
        assertFalse(main.isFinishing)
    }
}

/*
 * Drives the page bridge of a WebActivity from the native side and checks what each bridge method
 * answers or starts. Each test resets the gateway, signs a user in through the test helpers and
 * opens the page with page(). Then web.callNative sends a method name with a JSON argument, and
 * web.lastAnswer reads back the JSON reply in the form {"callbackId", "params"}. Started screens
 * are read with next(), which pops Robolectric's queue, so each call consumes one intent and the
 * checks must follow the bridge calls in the same order.
 */
package com.brasara.merchant.common.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.WebView
import cn.syrazo.location.LocationNavigationPoint
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.callNative
import com.brasara.merchant.cameraFolder
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.Observables
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.lastAnswer
import com.brasara.merchant.signIn
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.account.mine.MineActivity
import com.brasara.merchant.view.loading.LoadingActivity
import com.brasara.merchant.view.web.WebActivity
import com.brasara.merchant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JsApiTest {

    /**
     * Robolectric's application, used by page(), the string resource lookups and the permission
     * grant.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds and fully sets up a WebActivity whose "url" extra is a Uri, the same extra type that
     * the open check below reads back.
     */
    private fun page(): WebActivity {
        val intent = Intent(app, WebActivity::class.java).putExtra("url", Uri.parse("https://h5.shop-portal.example/recycle"))
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private val WebActivity.web get() = findViewById<WebView>(R.id.web)

    /**
     * Pops the next started intent, so a second call returns the one after it, or null when none
     * is queued.
     */
    private fun WebActivity.next() = shadowOf(this).nextStartedActivity

    @Test
    fun pageCallsOpenScreensAndAnswer() {
        TestGateway.server.reset()
        val token = signIn("13800000001")
        // Caches the first store the gateway lists as the current store; getCurrentStoreID answers
        // with that store's id, "20001" here.
        Config.cache[Config.CURRENT_STORE.name] = Api.get().stores().blockingFirst().data!!.first()
        val activity = page()
        val web = activity.web

        // The token call carries only a callbackId and no params; the reply echoes that id with
        // the raw token string as params.
        web.callNative("token", """{"callbackId":"1"}""")
        assertEquals("""{"callbackId":"1","params":"${token.token}"}""", web.lastAnswer())
        web.callNative("getCurrentStoreID", """{"callbackId":"2","params":{}}""")
        assertEquals("""{"callbackId":"2","params":"20001"}""", web.lastAnswer())

        // No callbackId is sent, so only the started screen is checked, not an answer.
        web.callNative("open", """{"params":{"url":"https://h5.shop-portal.example/detail?id=7","title":"详情"}}""")
        var next = activity.next()
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertEquals(Uri.parse("https://h5.shop-portal.example/detail?id=7"), next.getParcelableExtra<Uri>("url"))
        assertEquals("详情", next.getStringExtra("title"))

        web.callNative("openCustomerService", """{"params":{"agent":"shop"}}""")
        next = activity.next()
        // The intent is launched for real because the chat address can only be seen as the
        // launched page's last loaded URL.
        val service = Robolectric.buildActivity(WebActivity::class.java, next).setup().get()
        assertTrue(shadowOf(service.web).lastLoadedUrl.startsWith("https://visitor.ntalker.com/visitor/chat.html?"))
        assertEquals(app.getString(R.string.customer_service), next.getStringExtra("title"))

        web.callNative("showMine", "{}")
        assertEquals(MineActivity::class.java.name, activity.next().component!!.className)

        // Subscribed before the call so the (index, js) pair published by navigationTo is caught.
        val navigation = Observables.navigation.test()
        web.callNative("navigationTo", """{"params":{"index":1,"js":"refresh()"}}""")
        navigation.assertValue(1 to "refresh()")
        navigation.dispose()

        // The data string gives longitude then latitude. The expected point is converted from BD09
        // to GCJ02, and the geo URI puts latitude first, with the store name URI-encoded as the
        // label.
        web.callNative("showMap", """{"params":{"type":"BD09","data":"116.404, 39.915","name":"天安门店"}}""")
        // The started intent carries the map view intent under EXTRA_INTENT, so that inner intent
        // is the one checked.
        val map = activity.next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val point = LocationNavigationPoint("bd09", 116.404, 39.915, null).toGCJ02(app)
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("geo:${point.latitude},${point.longitude}?q=${point.latitude},${point.longitude}(${Uri.encode("天安门店")})",
            map.dataString)

        // close on a standalone WebActivity finishes it.
        web.callNative("close", "{}")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tokenWhenSignedOutOpensLoginAndAnswersAfterAndLogoutSignsOut() {
        TestGateway.server.reset()
        ThirdPart.init(app)
        val activity = page()
        val web = activity.web
        // While signed out, the token request starts login and leaves callback "7" unanswered
        // until login returns.
        web.callNative("token", """{"callbackId":"7"}""")
        val login = activity.next()
        assertEquals(AccountActivity::class.java.name, login.component!!.className)
        assertNull(web.lastAnswer())

        val token = signIn("13800000002")
        // Feeding RESULT_OK back after signIn lets the page answer the pending callback "7" with
        // the new token, without a second call.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null)
        waitFor { web.lastAnswer() != null }
        assertEquals("""{"callbackId":"7","params":"${token.token}"}""", web.lastAnswer())
        // Besides answering, the page is reloaded with the token appended to its original URL as a
        // query parameter.
        assertEquals("https://h5.shop-portal.example/recycle?token=${token.token}", shadowOf(web).lastLoadedUrl)

        web.callNative("logout", "{}")
        assertNull(Config.cache.get<Any>(Config.USER_TOKEN.name))
        val loading = activity.next()
        assertEquals(LoadingActivity::class.java.name, loading.component!!.className)
        // The restart clears the task, so no earlier screen stays beneath the loading screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, loading.flags)
    }

    @Test
    fun saveRecycleQrCodeWritesTheStoreCard() {
        signIn("13800000001")
        // Granted so the card can be written to the camera folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = cameraFolder()
        // File names present before the call; the saved card is the single file not among them.
        val before = camera.list()!!.toSet()
        val web = page().web
        web.callNative("saveRecycleQrCode", """{"callbackId":"q","params":{"code":"https://r.example/s/20001","name":"一号店"}}""")
        waitFor { web.lastAnswer() != null }
        assertEquals("""{"callbackId":"q","params":true}""", web.lastAnswer())
        val card = BitmapFactory.decodeFile(camera.listFiles()!!.single { it.name !in before }.path)
        // The expected width is (290 + 2 * 24) scaled by the display density and truncated, e.g.
        // 338 px at a density of 1.0. The card must also be taller than it is wide.
        val side = (290 + 2 * 24) * app.resources.displayMetrics.density
        assertEquals(side.toInt(), card.width)
        assertTrue(card.height > card.width)
    }
}

package com.brasara.merchant.common

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.request.PolicyRequest
import com.brasara.merchant.idle
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.signIn
import com.brasara.merchant.view.main.MainActivity
import com.brasara.merchant.view.policy.PolicyActivity
import com.brasara.merchant.view.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomSchemeTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun page() = Robolectric.buildActivity(WebActivity::class.java,
        Intent(app, WebActivity::class.java).putExtra("url", Uri.parse("https://h5.shop-portal.example/menu"))).setup().get()

    @Test
    fun pageLinksRunTheirSchemes() {
        signIn("13800000001")
        val page = page()
        val web = page.findViewById<WebView>(R.id.web)
        val client = shadowOf(web).webViewClient
        // True means the app handled the link itself; idle runs the main looper so that whatever
        // the handler queued has run before next() reads the started intent.
        fun link(url: String) = client.shouldOverrideUrlLoading(web, url).also { idle() }
        fun next() = shadowOf(page).nextStartedActivity

        assertTrue(link("tel:4008001234"))
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:4008001234"), next().let { it.action to it.data })

        assertTrue(link("native://home"))
        assertEquals(MainActivity::class.java.name, next().component!!.className)
        assertFalse(page.isFinishing)

        // The url query parameter arrives percent-encoded and is passed on decoded, as a Uri extra
        // named "url".
        assertTrue(link("web://open?url=https%3A%2F%2Fh5.shop-portal.example%2Fa%3Fid%3D1"))
        assertEquals(Uri.parse("https://h5.shop-portal.example/a?id=1"), next().getParcelableExtra<Uri>("url"))

        assertTrue(link("web://out?url=https%3A%2F%2Fwww.example.com%2F"))
        val out = next()
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://www.example.com/"), out.action to out.data)
        // The flags equal NEW_TASK exactly, so no other flag is set on the outside-viewer intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, out.flags)

        assertTrue(link("policy://detail?id=3&module=privacy&platform=1"))
        val policy = next()
        assertEquals(PolicyActivity::class.java.name, policy.component!!.className)
        assertEquals(PolicyRequest(3, "privacy", 1), policy.getParcelableExtra<PolicyRequest>("policy"))

        // The page loads its own http(s) links; elsewhere (e.g. the shop's menu tiles) they open a web page.
        assertFalse(link("https://h5.shop-portal.example/list?resetnexturl=web%3A%2F%2Fopen%3Furl%3Dx"))
        // Even though the WebView loads the link itself, its resetnexturl parameter is decoded and
        // stored as nextUrl on the saved UserToken.
        assertEquals("web://open?url=x", Config.cache.get<UserToken>(Config.USER_TOKEN.name)!!.nextUrl)
        assertTrue(CustomScheme(page).exec(Uri.parse("https://h5.shop-portal.example/b")))
        idle()
        assertEquals(WebActivity::class.java.name, next().component!!.className)
        assertFalse(link("weixin://pay"))
        assertFalse(link("native://nowhere"))

        assertTrue(link("web://replace?url=https%3A%2F%2Fh5.shop-portal.example%2Fc"))
        assertEquals(Uri.parse("https://h5.shop-portal.example/c"), next().getParcelableExtra<Uri>("url"))
        assertTrue(page.isFinishing)

        // A fresh page is needed because the first one is already finishing.
        val other = page()
        assertTrue(CustomScheme(other).exec(Uri.parse("native://home/replace")))
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
        assertTrue(other.isFinishing)
    }
}

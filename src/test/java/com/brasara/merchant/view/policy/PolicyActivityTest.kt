/*
 * Checks that PolicyActivity, started with a PolicyRequest in its "policy" extra, uses the
 * policy's name as both the window title and the action bar title and loads the policy's HTML as
 * text/html into the WebView. The test resets the test server, initialises ThirdPart with the
 * application, builds the activity through Robolectric and waits for the shadow WebView to record
 * a loadDataWithBaseURL call before it reads anything.
 */
package com.brasara.merchant.view.policy

import android.content.Intent
import android.webkit.WebView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.network.request.PolicyRequest
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyActivityTest {

    @Test
    fun thePolicysHtmlIsShownUnderItsModule() {
        TestGateway.server.reset()
        val app = RuntimeEnvironment.getApplication()
        ThirdPart.init(app)
        val intent = Intent(app, PolicyActivity::class.java).putExtra("policy", PolicyRequest(null, "第三方共享个人信息清单", 1))
        val activity = Robolectric.buildActivity(PolicyActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web))
        // The HTML is loaded after setup returns, so lastLoadDataWithBaseURL stays null until then
        // and the assertions must wait for it.
        waitFor { web.lastLoadDataWithBaseURL != null }
        assertEquals("第三方共享个人信息清单", activity.title)
        assertEquals("第三方共享个人信息清单", activity.supportActionBar!!.title)
        assertEquals("<h3>第三方共享个人信息清单</h3><p>地图定位、消息推送服务会在必要范围内获取设备信息与位置信息。</p>",
            web.lastLoadDataWithBaseURL.data)
        assertEquals("text/html", web.lastLoadDataWithBaseURL.mimeType)
    }
}

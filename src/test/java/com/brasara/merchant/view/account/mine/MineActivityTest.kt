/*
 * Walks through the account screen for a signed-in admin: masked and full name and phone, the
 * function list, and logout. The helpers open and confirm each pop one started intent or press one
 * dialog button, so the checks run in the order the screen starts things. Logout must restart at
 * LoadingActivity in a cleared task, empty the cached token, store and admin flag, and end the
 * gateway session.
 */
package com.brasara.merchant.view.account.mine

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.PolicyRequest
import com.brasara.merchant.idle
import com.brasara.merchant.signIn
import com.brasara.merchant.view.loading.LoadingActivity
import com.brasara.merchant.view.policy.PolicyActivity
import com.brasara.merchant.view.web.WebActivity
import com.brasara.merchant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MineActivityTest {

    @Test
    fun accountItemsOpenTheirPagesAndLogoutStartsOver() {
        TestGateway.server.reset()
        val token = signIn("13800000001")
        // single() requires the gateway to list exactly one store for this user.
        Config.cache[Config.CURRENT_STORE.name] = Api.get().stores().blockingFirst().data!!.single()
        Config.cache[Config.IS_ADMIN.name] = true
        val activity = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The name and number are masked by default; the full_visibility click shows them in full.
        assertEquals("张**" to "138****0001", text(R.id.name) to text(R.id.account))
        activity.findViewById<View>(R.id.full_visibility).performClick()
        assertEquals("张建国" to "13800000001", text(R.id.name) to text(R.id.account))

        // Keyed by each row's name; associateBy keeps the rows' order, so the key list also checks
        // that order.
        val items = activity.findViewById<ViewGroup>(R.id.functionsLayout).children
            .associateBy { it.findViewById<TextView>(R.id.name).text.toString() }
        assertEquals(listOf("通知中心", "关于我们", "联系我们", "个人信息收集清单", "第三方共享个人信息清单"), items.keys.toList())
        fun open(name: String): Intent? {
            items.getValue(name).performClick()
            idle()
            return shadowOf(activity).nextStartedActivity
        }
        fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            idle()
        }

        for ((name, url) in listOf("通知中心" to "announcement", "关于我们" to "about")) {
            val web = open(name)!!
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            assertEquals("https://h5.merchant.example/app/$url", web.getParcelableExtra<Uri>("url").toString())
        }
        // Contact asks for confirmation first, so no screen starts until the positive button is
        // pressed, which then starts a dial intent.
        assertNull(open("联系我们"))
        confirm()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:(000)5550 0100", dial.action to dial.dataString)
        for ((name, module) in listOf("个人信息收集清单" to "个人信息清单", "第三方共享个人信息清单" to "第三方共享个人信息清单")) {
            val policy = open(name)!!
            assertEquals(PolicyActivity::class.java.name, policy.component!!.className)
            // Each policy row opens PolicyActivity with a PolicyRequest holding null, the module
            // name and 1.
            assertEquals(PolicyRequest(null, module, 1), policy.getParcelableExtra<PolicyRequest>("policy"))
        }

        activity.findViewById<View>(R.id.logout).performClick()
        idle()
        confirm()
        lateinit var restart: Intent
        // nextStartedActivity pops the intent, so the lambda keeps the first non-null one instead
        // of reading it again after the wait.
        waitFor { shadowOf(activity).nextStartedActivity?.also { restart = it } != null }
        assertEquals(LoadingActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertNull(Config.cache.get<Any>(Config.USER_TOKEN.name))
        assertNull(Config.cache.get<Any>(Config.CURRENT_STORE.name))
        assertNull(Config.cache.get<Boolean>(Config.IS_ADMIN.name))
        assertFalse(TestGateway.server.isSessionValid(token.token))
    }
}

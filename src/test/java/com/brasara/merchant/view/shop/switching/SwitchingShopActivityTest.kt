/*
 * Follows the second seed account, which has more than one store, from the start of MainActivity
 * to SwitchingShopActivity and back. The test waits for the home to start the switching screen and
 * builds that screen from the same intent. It checks that back is refused with a toast while no
 * store is chosen, then taps the second store. Choosing a store finishes with RESULT_OK and caches
 * the store as CURRENT_STORE; when that result is passed back to MainActivity, the shop tab shows
 * the new store and its statistics.
 */
package com.brasara.merchant.view.shop.switching

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.pojo.Store
import com.brasara.merchant.signIn
import com.brasara.merchant.view.main.MainActivity
import com.brasara.merchant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwitchingShopActivityTest {

    @Test
    fun severalStoresAskForOneWhichIsStoredAndReturned() {
        TestGateway.server.reset()
        signIn("13800000002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Assigned inside the waitFor condition, so it is only read after the wait has seen a
        // match.
        lateinit var request: android.content.Intent
        waitFor {
            // Each pass drains the intents started so far and keeps the switching intent if it is
            // among them; any other intents are dropped.
            generateSequence { shadowOf(main).nextStartedActivity }
                .find { it.component?.className == SwitchingShopActivity::class.java.name }?.also { request = it } != null
        }

        val switching = Robolectric.buildActivity(SwitchingShopActivity::class.java, request).setup().get()
        val list = switching.findViewById<RecyclerView>(R.id.list)
        // Two rows, one for each store of this account; waiting lets the list load before its rows
        // are read.
        waitFor { list.childCount == 2 }
        assertEquals("天河维修服务中心", list.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        // With no store chosen, back only shows a toast and the screen stays open.
        switching.onBackPressed()
        assertEquals("请选择门店", lastToast())
        assertFalse(switching.isFinishing)

        list.getChildAt(1).performClick()
        assertTrue(switching.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(switching).resultCode)
        assertEquals("20003", Config.cache.get<Store>(Config.CURRENT_STORE.name)!!.id)

        // The switching result is passed to MainActivity against the same request intent, as the
        // framework would when the screen returned.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        val shop = main.supportFragmentManager.findFragmentByTag("home_tab_0")!!.requireView()
        assertEquals("南山便民维修点", shop.findViewById<TextView>(R.id.shopName).text.toString())
        // 1 is the left count for store 20003, loaded after the switch.
        waitFor { shop.findViewById<TextView>(R.id.leftCount).text.toString() == "1" }
    }
}

/*
 * Follows the dashboard's more button through to BusinessActivity and checks the business types
 * shown with their items. A seed account is signed in, MainActivity is built, and its shop tab is
 * found by the tag home_tab_0. The test waits for the labels row to fill before it clicks more.
 * The intent that MainActivity started is then used to build BusinessActivity, and each row is
 * read into a map from the type name to the names of its items.
 */
package com.brasara.merchant.view.shop.business

import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.idle
import com.brasara.merchant.signIn
import com.brasara.merchant.view.main.MainActivity
import com.brasara.merchant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class BusinessActivityTest {

    @Test
    fun moreOnTheDashboardListsTheStoresBusinessesWithTheirItems() {
        TestGateway.server.reset()
        signIn("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shop = main.supportFragmentManager.findFragmentByTag("home_tab_0")!!.requireView()
        waitFor { (shop.findViewById<ViewGroup>(R.id.shopFlags)).childCount > 0 }
        shop.findViewById<View>(R.id.more).performClick()
        idle()
        // Drains the started intents and keeps the first one aimed at BusinessActivity; first
        // throws if no such intent was started.
        val request = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == BusinessActivity::class.java.name }

        val activity = Robolectric.buildActivity(BusinessActivity::class.java, request).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The map is keyed by the type name, so the check does not depend on the order of the
        // rows.
        val shown = list.children.associate { item ->
            item.findViewById<TextView>(R.id.businessTypeName).text.toString() to
                item.findViewById<TableLayout>(R.id.table).children.drop(1)
                    .map { it.findViewById<TextView>(R.id.name).text.toString() }.toList()
        }
        // 回收 maps to an empty list: a type with no items still gets a row, and its table has
        // nothing after the skipped first child.
        assertEquals(mapOf(
            "家电维修" to listOf("冰箱维修", "空调维修", "洗衣机维修"),
            "家居维修" to listOf("水电维修", "洗衣机维修"),
            "回收" to emptyList()
        ), shown)
    }
}

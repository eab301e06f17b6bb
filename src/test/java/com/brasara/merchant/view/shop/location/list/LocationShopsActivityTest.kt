package com.brasara.merchant.view.shop.location.list

import android.app.Activity
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.idle
import com.brasara.merchant.pojo.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.android.router.Router

@RunWith(RobolectricTestRunner::class)
class LocationShopsActivityTest {

    @Test
    fun theShopsLocationRouteListsTheStoresItIsHanded() {
        // The host only needs to be able to start activities, so a plain Activity is enough.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stores = arrayListOf(
            Store("20002", "李记五金店", null, "文一路8号", "330106", null, null, null, null),
            Store("20003", "李记便利店", null, "天目山路66号", "330106", null, null, null, null)
        )
        Router.with(host, "native://shops.location").with("list", stores as List<Parcelable>).start()
        idle()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(LocationShopsActivity::class.java.name, started.component!!.className)

        val screen = Robolectric.buildActivity(LocationShopsActivity::class.java, started).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // Idled after setup so the adapter's rows are laid out before the row count and the second
        // row are read.
        idle()
        assertEquals(2, list.adapter!!.itemCount)
        // Row index 1 must be the second store handed in, so the list keeps the order it was
        // given.
        val second = list.getChildAt(1)
        assertEquals("李记便利店", second.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("天目山路66号", second.findViewById<TextView>(R.id.address).text.toString())

        screen.findViewById<TextView>(R.id.back).performClick()
        // The back view finishes the screen rather than starting anything.
        assertTrue(screen.isFinishing)
    }
}

package com.brasara.merchant.view.shop.location.manager

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.brasara.merchant.R
import com.brasara.merchant.common.CustomScheme
import com.brasara.merchant.idle
import com.brasara.merchant.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocationManagerActivityTest {

    @Test
    fun theManagerShowsTheStoreOnTheMapALongPressMovesTheMarkerAndConfirmAsks() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(CustomScheme(host).exec(Uri.parse("native://shop.location.manager?id=20002")))
        idle()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(LocationManagerActivity::class.java.name, started.component!!.className)
        assertEquals("20002", started.getStringExtra("id"))

        val screen = Robolectric.buildActivity(LocationManagerActivity::class.java, started).setup().get()
        val confirm = screen.findViewById<Button>(R.id.confirm)
        // Confirm is disabled until the store has loaded, so its enabled state is the signal the
        // test waits on.
        assertFalse(confirm.isEnabled)
        waitFor { confirm.isEnabled }
        assertEquals("示例店铺", screen.findViewById<TextView>(R.id.name).text.toString())
        // These are the coordinates the test expects for store 20002; the marker starts on them.
        val store = LatLng(30.69076, 104.043478)
        assertEquals(store, screen.marker!!.position)

        // a long press up and to the right of the map's centre (the store) moves the marker there
        val map = screen.findViewById<MapView>(R.id.map)
        // The press is 120 px right of the centre and 120 px above it. Screen y grows downwards,
        // so subtracting moves north and adding to x moves east, which is why both latitude and
        // longitude must grow.
        val x = map.width / 2f + 120
        val y = map.height / 2f - 120
        val down = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // The looper runs 50 ms past the long-press timeout while the finger is still down, so the
        // view's long-press handling fires before ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50L))
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // A further 600 ms lets work queued by the long press finish before the marker is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val moved = screen.marker!!.position
        assertTrue(moved.latitude > store.latitude && moved.longitude > store.longitude)

        confirm.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("示例店铺", dialog.findViewById<TextView>(rx.android.R.id.rx_dialog_title).text.toString())
        assertEquals("确定更新店铺坐标", dialog.findViewById<TextView>(rx.android.R.id.rx_dialog_message).text.toString())
        dialog.findViewById<TextView>(rx.android.R.id.rx_dialog_confirm).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Accepting the dialog keeps the marker where the long press put it.
        assertEquals(moved, screen.marker!!.position)
    }
}

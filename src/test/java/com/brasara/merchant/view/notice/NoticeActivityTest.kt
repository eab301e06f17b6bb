/*
 * Opens a notice by id with RxJava's computation scheduler replaced by a TestScheduler, so its
 * countdown moves only when the test advances time. The test waits for the notice text to load
 * from TestGateway's server. It then checks that the close label counts down from 5s. Before the
 * countdown ends, neither a tap on the label nor back closes the screen; once the label shows the
 * close text, a tap finishes the activity.
 */
package com.brasara.merchant.view.notice

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.idle
import com.brasara.merchant.signIn
import com.brasara.merchant.waitFor
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoticeActivityTest {

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /** A finger's tap, which (unlike performClick) a view that is not clickable ignores. */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        // A down and an up event 50 ms apart at the same point make a click only on a clickable
        // view, which is the difference this test relies on.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    @Test
    fun theNoticeIsShownAndClosesOnlyAfterTheCountdown() {
        val time = TestScheduler()
        // Set before the activity is built so that the countdown subscribes on this scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        TestGateway.server.reset()
        signIn("13800000001")
        val intent = Intent(RuntimeEnvironment.getApplication(), NoticeActivity::class.java).putExtra("id", "1")
        val activity = Robolectric.buildActivity(NoticeActivity::class.java, intent).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        waitFor { text(R.id.noticeTitle) == "平台服务规则更新公告" }
        // The author and the date are joined by two tab characters.
        assertEquals("平台运营部\t\t2024-06-01", text(R.id.author))
        assertTrue(text(R.id.content).startsWith("服务规则更新"))
        assertTrue(text(R.id.content).contains("自2024年6月1日起，平台将更新商户服务规则"))

        val close = activity.findViewById<TextView>(R.id.countDown)
        // The first tick at zero shows 5s, and four more seconds bring the label to 1s.
        time.triggerActions()
        idle()
        assertEquals("5s", close.text.toString())
        time.advanceTimeBy(4, TimeUnit.SECONDS)
        idle()
        assertEquals("1s", close.text.toString())
        // At 1s the label is not yet clickable, so this tap and the back press both leave the
        // screen open.
        tap(close)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // The fifth second ends the countdown and the label switches to the close text.
        time.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        assertEquals("关闭", close.text.toString())
        tap(close)
        assertTrue(activity.isFinishing)
    }
}

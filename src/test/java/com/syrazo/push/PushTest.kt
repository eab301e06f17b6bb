/*
 * Robolectric tests of the push setup. After the app's third parties start, two notification
 * channels exist and PushService is enabled. The push() tag calls go through JPushInterface, whose
 * answers come back as broadcasts, so each step runs idle() before its result is read. A
 * MESSAGE_RECEIVED broadcast whose JSON extra has type order posts one notification per message,
 * and its tap opens MainActivity. The retry test replaces RxJava's computation scheduler with a
 * TestScheduler, so the waits named by error codes pass only when that clock is advanced.
 */
package com.syrazo.push

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.brasara.merchant.TestGateway
import com.brasara.merchant.idle
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.view.main.MainActivity
import cn.jpush.android.api.JPushInterface
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun startThirdParties() {
        // A bare read, kept only for the effect of touching TestGateway before ThirdPart.init(app)
        // runs.
        TestGateway.server
        ThirdPart.init(app)
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * Subscribes to tags() and runs idle() so the answer is delivered. single() throws unless
     * exactly one set was emitted.
     */
    private fun tags(): List<String> = app.push().tags().test().also { idle() }.values().single().toList()

    /**
     * Sends to the app's own package with a fixed title and text, which the first test expects
     * back in the notification.
     */
    private fun message(extra: String) = app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
        .setPackage(app.packageName)
        .putExtra("cn.jpush.android.EXTRA", extra)
        .putExtra("cn.jpush.android.TITLE", "新订单")
        .putExtra("cn.jpush.android.MESSAGE", "您有一个新的维修订单"))

    @Test
    fun pushStartsWithTheAppTagsFollowTheClientsAnswersAndAnOrderMessageNotifies() {
        assertNotNull(notifications.getNotificationChannel(Push.CHANNEL_SYSTEM))
        assertNotNull(notifications.getNotificationChannel(Push.CHANNEL_ORDER))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, PushService::class.java)))

        // idle() follows each tag call because JPushInterface refuses a call made while an earlier
        // answer is still unposted (6021).
        app.push().subscribe("20002", "20003")
        idle()
        app.push().addSubscribe("店员")
        idle()
        // addSubscribe appends to the tags already subscribed and keeps their order.
        assertEquals(listOf("20002", "20003", "店员"), tags())
        app.push().unsubscribe()
        idle()
        assertEquals(emptyList<String>(), tags())

        message("""{"type":"order","data":"20002"}""")
        idle()
        // single() also proves that the message posted exactly one notification.
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals(Push.CHANNEL_ORDER, posted.channelId)
        assertEquals("新订单", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("您有一个新的维修订单", posted.extras.getString(Notification.EXTRA_TEXT))
        // the extras MainActivity turns into the order tab (MainActivityTest)
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("notification", tap.getStringExtra("from"))
        assertEquals("order", tap.getStringExtra("type"))
        assertEquals("20002", tap.getStringExtra("data"))
    }

    @Test
    fun aFailedTagOperationIsRetriedAfterTheWaitItsErrorCodeNamesAtMostThreeTimes() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // No idle() here, so the subscribe's answer is still pending when tags() asks.
        app.push().subscribe("20002")
        // asked while the first is pending: 6021, retried after 20 s
        val late = app.push().tags().test()
        idle()
        late.assertNoValues()
        clock.advanceTimeBy(19, TimeUnit.SECONDS)
        idle()
        late.assertNoValues()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        assertEquals(listOf("20002"), late.values().single().toList())

        // an invalid tag (6005) is retried a second apart, three times, then the operation ends without a result
        var calls = 0
        // The block gets the operation's sequence as it, and calls counts every attempt, retries
        // included.
        val invalid = Push.execute {
            calls++
            JPushInterface.addTags(app, it, setOf("含空格 的标签"))
        }.test()
        idle()
        // One call at the start and retries at 1, 2 and 3 s make four. The fifth second shows that
        // no further retry follows.
        repeat(5) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            idle()
        }
        assertEquals(4, calls)
        invalid.assertComplete().assertNoValues()
    }

    @Test
    fun onlyOrderMessagesNotifyEachWithItsOwnNotificationAndData() {
        message("""{"type":"notice","data":"1"}""")
        // A broadcast with no extras at all must not notify either.
        app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.packageName))
        idle()
        assertEquals(0, shadowOf(notifications).size())

        message("""{"type":"order","data":"20002"}""")
        message("""{"type":"order","data":"20003"}""")
        idle()
        val posted = shadowOf(notifications).allNotifications
        // Two orders give two notifications, not one that replaced the other. The set comparison
        // ignores the order they were posted in.
        assertEquals(2, posted.size)
        assertEquals(setOf("20002", "20003"), posted.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("data") }.toSet())
    }
}

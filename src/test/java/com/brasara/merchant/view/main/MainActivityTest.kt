/*
 * Exercises the home screen's bottom navigation, notification intents and new-order badge under
 * Robolectric, signed in against TestGateway's reset server. tab finds each page fragment by its
 * home_tab_ tag, select clicks a navigation item and drains the looper, and badgeShown reads the
 * view stored in the order item's tag. Tabs are shown and hidden rather than replaced, reselecting
 * the order tab reloads its url with the token, and back needs two presses to finish. The badge
 * tests swap RxJava's computation scheduler for a TestScheduler so that polls run only when the
 * test moves the clock. @After resets the scheduler for other tests.
 */
package com.brasara.merchant.view.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.callsFailing
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.Observables
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.signIn
import com.brasara.merchant.view.order.OrderFragment
import com.brasara.merchant.view.shop.main.ShopFragment
import com.brasara.merchant.view.tech.TechFragment
import com.brasara.merchant.waitFor
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /**
     * The tags map to pages by index: 0 is shop, 1 is order and 2 is tech, as the assertions below
     * show.
     */
    private fun MainActivity.tab(index: Int) = supportFragmentManager.findFragmentByTag("home_tab_$index")

    private fun MainActivity.select(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.selected() = findViewById<BottomNavigationView>(R.id.navigation).selectedItemId

    private fun MainActivity.badgeShown(): Boolean {
        // The navigation's first child holds the item views, and index 1 is the order item, whose
        // tag holds the badge view. A missing tag counts as not shown.
        val item = (findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as ViewGroup).getChildAt(1)
        return (item.tag as View?)?.visibility == View.VISIBLE
    }

    @Test
    fun tabsShowTheirPagesReselectReloadsAndBackTwiceExits() {
        TestGateway.server.reset()
        val token = signIn("13800000001")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(activity.tab(0) is ShopFragment)
        assertTrue(activity.tab(0)!!.isVisible)

        activity.select(R.id.navigation_order)
        val order = activity.tab(1) as OrderFragment
        assertTrue(order.isVisible)
        // Switching tabs hides the previous fragment instead of removing it, so both fragments
        // stay in the manager.
        assertTrue(activity.tab(0)!!.isHidden)
        val web = order.requireView().findViewById<WebView>(R.id.web)
        assertEquals("https://h5.shop-portal.example/app/orderlist?token=${token.token}", shadowOf(web).lastLoadedUrl)
        // The page went elsewhere; selecting the tab again loads the tab's page anew.
        web.loadUrl("about:blank")
        activity.select(R.id.navigation_order)
        assertEquals("https://h5.shop-portal.example/app/orderlist?token=${token.token}", shadowOf(web).lastLoadedUrl)

        activity.select(R.id.navigation_tech)
        val tech = activity.tab(2) as TechFragment
        assertTrue(tech.isVisible && order.isHidden)
        assertEquals("https://tech.shop-portal.example/?token=${token.token}&userId=10001",
            shadowOf(tech.requireView().findViewById<WebView>(R.id.web)).lastLoadedUrl)

        activity.select(R.id.navigation_shop)
        // The first back press only shows the exit toast; the second one finishes the activity.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.click_again_for_exit), lastToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun navigationAndNotificationsSwitchTabs() {
        TestGateway.server.reset()
        signIn("13800000003")
        // A notification of type order opens on the order tab; newIntent below shows that any
        // other type falls back to shop.
        val notified = Intent().putExtra("from", "notification").putExtra("type", "order")
        val controller = Robolectric.buildActivity(MainActivity::class.java, notified).setup()
        val activity = controller.get()
        idle()
        assertEquals(R.id.navigation_order, activity.selected())
        assertTrue(activity.tab(1)!!.isVisible)

        // Emitting a pair of tab index and null on Observables.navigation switches the tab, here
        // to index 2, which is tech.
        Observables.navigation.onNext(2 to null)
        idle()
        assertEquals(R.id.navigation_tech, activity.selected())

        // newIntent delivers the intent to the running activity, so the tab changes without a new
        // instance.
        controller.newIntent(Intent(notified).putExtra("type", "other"))
        idle()
        assertEquals(R.id.navigation_shop, activity.selected())
    }

    /** Home, signed in, with its poll on a test clock. */
    private fun homeOnTestClock(): Pair<TestScheduler, MainActivity> {
        val time = TestScheduler()
        // The handler must be set before the activity is built so that its poll subscribes on this
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        TestGateway.server.reset()
        signIn("13800000001")
        return time to Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun newOrderBadgeFollowsThePollAndClearsOnTheOrderTab() {
        val (time, activity) = homeOnTestClock()
        // Runs the poll due at time zero without moving the clock.
        time.triggerActions()
        waitFor { activity.badgeShown() }
        assertTrue(activity.hasNewOrder)

        activity.select(R.id.navigation_order)
        assertFalse(activity.badgeShown())
        // Opening the order tab clears the badge and stores a positive read time, which later
        // polls send.
        assertTrue(Config.cache.get<Long>(Config.LAST_READ_ORDER_TIME.name)!! > 0)

        // The next poll sends the read time: the orders seen before it bring no badge (the flag is raised by hand
        // to see the poll's answer arrive).
        activity.select(R.id.navigation_shop)
        activity.hasNewOrder = true
        // One 30 s step brings exactly the next poll, and its answer lowers the flag that was
        // raised by hand.
        time.advanceTimeBy(30, TimeUnit.SECONDS)
        waitFor { !activity.hasNewOrder }
        assertFalse(activity.badgeShown())

        // An order added after the read time raises the badge on the following poll.
        TestGateway.server.addOrder("20001")
        time.advanceTimeBy(30, TimeUnit.SECONDS)
        waitFor { activity.badgeShown() }
    }

    @Test
    fun aFailedPollLeavesThePollingOn() {
        val (time, activity) = homeOnTestClock()
        // The first poll fails as OkHttp fails a call it cannot run, past the app's ErrorInterceptor.
        callsFailing { time.triggerActions() }
        idle()
        assertFalse(activity.badgeShown())
        // Polling survived the failed first call, so the next 30 s tick succeeds and shows the
        // badge.
        time.advanceTimeBy(30, TimeUnit.SECONDS)
        waitFor { activity.badgeShown() }
    }
}

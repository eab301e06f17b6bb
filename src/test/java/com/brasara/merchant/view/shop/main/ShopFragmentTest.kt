/*
 * Exercises the shop tab of MainActivity, the ShopFragment tagged home_tab_0, against the test
 * server. It covers the store header and statistics, the labels row with its more button, the
 * masked user name, copying the code, the notice and profile shortcuts, the workspace tiles and
 * the ad banner footer. Before each test the computation scheduler is replaced with a
 * TestScheduler, and it is restored afterwards, so the statistics poll fires only when a test
 * advances that scheduler by 60 seconds. Home wraps one built MainActivity and gives access to the
 * fragment's views, its started intents and its pull-to-refresh listener.
 */
package com.brasara.merchant.view.shop.main

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.idle
import com.brasara.merchant.pojo.Store
import com.brasara.merchant.signIn
import com.brasara.merchant.view.account.mine.MineActivity
import com.brasara.merchant.view.main.MainActivity
import com.brasara.merchant.view.notice.NoticeActivity
import com.brasara.merchant.waitFor
import com.youth.banner.Banner
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config as RoboConfig

// A tall screen, so every workspace tile and the banner below them are laid out.
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "h1600dp")
class ShopFragmentTest {

    /**
     * Every call to the computation scheduler returns this instance, so advanceTimeBy on it drives
     * every Rx timer the code puts on that scheduler.
     */
    private val time = TestScheduler()

    @Before
    fun pollOnTestTime() = RxJavaPlugins.setComputationSchedulerHandler { time }

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /**
     * Keeps the controller next to the activity so a test can drive the lifecycle, as the banner
     * test does with pause and resume.
     */
    private class Home(val controller: ActivityController<MainActivity>) {
        val activity: MainActivity = controller.get()
        // The cast throws at once if the first home tab is not a ShopFragment.
        val shop = activity.supportFragmentManager.findFragmentByTag("home_tab_0") as ShopFragment
        // Searches only the fragment's view, so a view with the same id in another tab is never
        // picked up.
        fun <T : View> v(id: Int): T = shop.requireView().findViewById(id)
        fun text(id: Int) = v<TextView>(id).text.toString()
        // Assumes every child of shopFlags is a TextView; the cast throws otherwise.
        fun labels() = v<ViewGroup>(R.id.shopFlags).children.map { (it as TextView).text.toString() }.toList()
        // nextStartedActivity removes each intent it returns, so every call drains the queue and
        // the next call sees only activities started after it.
        fun started(): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        fun pullToRefresh() {
            val swipe = v<SwipeRefreshLayout>(R.id.swipe)
            // Set first, as a swipe would show the spinner before the listener runs; the pull test
            // later checks that the fragment clears it.
            swipe.isRefreshing = true
            // SwipeRefreshLayout keeps its listener in the private mListener field, so it is read
            // by reflection, and calling onRefresh on it runs the same path a swipe does.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
    }

    private fun home() = Home(Robolectric.buildActivity(MainActivity::class.java).setup())

    /** The first seed account's home, once its dashboard has loaded. */
    private fun loadedHome(): Home {
        TestGateway.server.reset()
        signIn("13800000001")
        // 400.50 is the left total for the first seed account's store, so seeing it means the
        // statistics have loaded.
        return home().also { home -> waitFor { home.text(R.id.leftCount) == "400.50" } }
    }

    @Test
    fun dashboardShowsTheStoreAndRunsItsTools() {
        val home = loadedHome()
        // The dashboard load puts the current store into the cache; for this account it is 20001.
        assertEquals("20001", Config.cache.get<Store>(Config.CURRENT_STORE.name)!!.id)
        assertEquals("建国家电维修店", home.text(R.id.shopName))
        assertEquals("维修收入(元)", home.text(R.id.leftInfo))
        assertEquals("350.50", home.text(R.id.rightCount))
        // 空调维修 (weight 21) and 洗衣机维修 (11) come before 冰箱维修 (1), first in the server's list; the next
        // 洗衣机维修 would pass 11 characters.
        assertEquals(listOf("空调维修", "洗衣机维修"), home.labels())
        assertEquals(View.VISIBLE, home.v<View>(R.id.more).visibility)

        assertEquals("张**", home.text(R.id.userName))
        // full_visibility switches the name from its masked form to the full one.
        home.v<View>(R.id.full_visibility).performClick()
        assertEquals("张建国", home.text(R.id.userName))

        assertEquals("ERP编码：ERP20001", home.text(R.id.easCode))
        home.v<View>(R.id.copyClipboard).performClick()
        // Idled so the work the click queued is done before the clipboard and the toast are read.
        idle()
        val clipboard = home.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ERP20001", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // The notice intent, with id 1, is the only one started during loading, so single() also
        // proves nothing else was opened.
        val notice = home.started().single()
        assertEquals(NoticeActivity::class.java.name, notice.component!!.className)
        assertEquals("1", notice.getStringExtra("id"))
        home.v<View>(R.id.userName).performClick()
        idle()
        // The earlier call drained the notice intent, so single() here sees only the profile
        // screen.
        assertEquals(MineActivity::class.java.name, home.started().single().component!!.className)

        val workspace = home.v<RecyclerView>(R.id.workspace)
        // mapNotNull drops children that have no name view, such as the banner footer; keying by
        // label finds a tile wherever it sits.
        val tiles = workspace.children.mapNotNull { it.findViewById<TextView>(R.id.name) }.associateBy { it.text.toString() }
        assertEquals(setOf("订单管理", "财务结算", "门店位置", "联系客服", "个人信息清单"), tiles.keys)
        (tiles.getValue("联系客服").parent as View).performClick()
        idle()
        val dial = home.started().single()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4000000000", dial.dataString)

        // The ad banner is the workspace's footer: the live ads in their order; a tap opens the ad's link.
        val banner = workspace.children.mapNotNull { it.findViewById<Banner>(R.id.banner) }.single()
        // One child for each of the two live ads.
        assertEquals(2, banner.childCount)
        banner.getChildAt(0).performClick()
        val ad = home.started().single()
        assertEquals(Intent.ACTION_VIEW, ad.action)
        assertEquals("https://h5.merchant.example/ads/guide", ad.dataString)

        // The statistics poll brings the amounts again.
        home.v<TextView>(R.id.leftCount).text = null
        // Advancing 60 seconds fires the poll once; because the count was cleared first, 400.50
        // can only come back from that poll.
        time.advanceTimeBy(60, TimeUnit.SECONDS)
        waitFor { home.text(R.id.leftCount) == "400.50" }
    }

    @Test
    fun statisticsFollowTheRoleOnThePollAndPullToRefresh() {
        TestGateway.server.reset()
        signIn("13800000002")
        // The current store is cached before the home is built, so this account, which has several
        // stores, is not sent to choose one.
        Config.cache[Config.CURRENT_STORE.name] = Api.get().stores().blockingFirst().data!!.first { it.id == "20002" }
        val home = home()
        // Not an admin of the store: pending and today's handled orders instead of amounts.
        waitFor { home.text(R.id.leftCount) == "2" }
        assertEquals("待处理订单", home.text(R.id.leftInfo))
        assertEquals("1", home.text(R.id.rightCount))
        assertEquals("已完成订单", home.text(R.id.rightInfo))
        // With a store already chosen, the switching screen must not be started.
        assertTrue(home.started().none { it.component?.className == SWITCHING })

        // Each pending order added for 20002 raises the left count by one: 2 becomes 3 on the
        // poll, then 4 on pull-to-refresh.
        TestGateway.server.addOrder("20002")
        time.advanceTimeBy(60, TimeUnit.SECONDS)
        waitFor { home.text(R.id.leftCount) == "3" }

        TestGateway.server.addOrder("20002")
        home.pullToRefresh()
        waitFor { home.text(R.id.leftCount) == "4" }
        // The fragment clears the refreshing flag that pullToRefresh set once the reload has
        // finished.
        assertFalse(home.v<SwipeRefreshLayout>(R.id.swipe).isRefreshing)
        assertEquals("待处理订单", home.text(R.id.leftInfo))
    }

    @Test
    fun everySignOutClearsTheDashboardAndEverySignInLoadsItAgain() {
        TestGateway.server.reset()
        val token = signIn("13800000001")
        val home = home()
        waitFor { home.text(R.id.leftCount) == "400.50" }
        // Done twice to prove the dashboard reacts to every sign-out and sign-in, not only to the
        // first pair.
        repeat(2) {
            // Removing USER_TOKEN from the cache is the sign-out the dashboard reacts to.
            Config.cache[Config.USER_TOKEN.name] = null
            idle()
            // The name, the count and the right label are all blanked, not only the fields a later
            // load would overwrite.
            assertEquals(listOf("", "", ""), listOf(home.text(R.id.shopName), home.text(R.id.leftCount), home.text(R.id.rightInfo)))
            assertEquals(emptyList<String>(), home.labels())
            // Putting the same token back is a sign-in, and the dashboard loads again.
            Config.cache[Config.USER_TOKEN.name] = token
            waitFor { home.text(R.id.leftCount) == "400.50" }
            assertEquals("建国家电维修店", home.text(R.id.shopName))
        }
    }

    @Test
    fun labelsStopAtFourAndElevenCharacters() {
        TestGateway.server.reset()
        signIn("13800000001")
        val home = home()
        // Waits for the server's labels, so updateLabel calls made after this are not overwritten
        // by the first load.
        waitFor { home.labels().isNotEmpty() }
        // The running count includes the labels dropped: "xy" brings it to 12, so "z" stays out too.
        home.shop.updateLabel(listOf("ab", "cdefghij", "xy", "z"))
        assertEquals(listOf("ab", "cdefghij"), home.labels())
        home.shop.updateLabel(listOf("a", "b", "c", "d", "e"))
        // A fifth label is left out even though the five together have only 5 characters: four is
        // the limit on count.
        assertEquals(listOf("a", "b", "c", "d"), home.labels())
        home.shop.updateLabel(listOf("abcdefghijk", "l"))
        // One 11-character label fits exactly; adding l would make 12.
        assertEquals(listOf("abcdefghijk"), home.labels())
        assertEquals(View.VISIBLE, home.v<View>(R.id.more).visibility)
        home.shop.updateLabel(emptyList())
        // With no labels the more button is hidden; with labels, even after some were dropped, it
        // stays visible.
        assertEquals(View.GONE, home.v<View>(R.id.more).visibility)
        home.shop.updateLabel(null)
        // null clears the row in the same way as an empty list.
        assertEquals(emptyList<String>(), home.labels())
    }

    @Test
    fun theBannerComesBackAfterNoAdsAndTurnsAgainAfterAPause() {
        val home = loadedHome()
        val workspace = home.v<RecyclerView>(R.id.workspace)
        fun banner() = workspace.children.mapNotNull { it.findViewById<Banner>(R.id.banner) }.singleOrNull()
        // The live ads are fetched from the Api so the same list can be passed back after the
        // empty one.
        val ads = Api.get().getBanner().blockingFirst().data!!
        home.shop.updateAdsBanner(emptyList())
        idle()
        // With no ads the footer row is removed completely, so no Banner is found.
        assertEquals(null, banner())
        home.shop.updateAdsBanner(ads)
        idle()
        val shown = banner()!!
        assertEquals(2, shown.childCount)

        // A dialog over the screen pauses it without stopping it; the banner turns again once it is gone.
        home.controller.pause().resume()
        // Three seconds of looper time after resume are enough for the banner to move from its
        // first page to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, shown.currentItem)
    }

    @Test
    fun aTapOnATileWhileTheTilesRebindIsIgnored() {
        val home = loadedHome()
        // Drains the intents started while loading, so the final check sees only what the tap
        // starts.
        home.started()
        val workspace = home.v<RecyclerView>(R.id.workspace)
        val tile = workspace.children.first { it.findViewById<TextView>(R.id.name)?.text?.toString() == "联系客服" }
        // The tap lands on the old tile view while the adapter is marked changed and not yet laid
        // out again; the fragment must start nothing for it.
        workspace.adapter!!.notifyDataSetChanged()
        tile.performClick()
        assertEquals(emptyList<Intent>(), home.started())
    }

    private companion object {
        const val SWITCHING = "com.brasara.merchant.view.shop.switching.SwitchingShopActivity"
    }
}

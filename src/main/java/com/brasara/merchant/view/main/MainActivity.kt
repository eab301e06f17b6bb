/*
 * Runs the home screen, where each bottom navigation item maps to a tab fragment that is looked up
 * by tag, created if missing, and then shown while the previous one is hidden. A bar selection
 * goes through the listener into showTabFragment. A notification intent pushes an (index, data)
 * pair into Observables.navigation, whose subscribers store the data for that tab and move the bar
 * selection, which in turn runs the listener. A timer polls for new orders while another tab is
 * open and sets a badge that resetReadTime clears. Two fields are kept through cacheProperty,
 * which reads a memory map first and then parsed JSON.
 */
package com.brasara.merchant.view.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.reflect.TypeToken
import com.brasara.merchant.BuildConfig
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.Observables
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.HaveNewOrderRequest
import com.brasara.merchant.common.view.hideBadge
import com.brasara.merchant.common.view.showBadge
import com.brasara.merchant.common.web.SupportNavigationDelegate
import com.brasara.merchant.common.web.SupportOnBackPressedDelegate
import com.brasara.merchant.databinding.ActivityMainBinding
import com.brasara.merchant.interceptor.annotation.SignIn
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.view.order.OrderFragment
import com.brasara.merchant.view.order.SupportNewOrder
import com.brasara.merchant.view.shop.main.ShopFragment
import com.brasara.merchant.view.tech.TechFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.cache.Cache
import rx.android.common.hide
import rx.android.common.show
import rx.android.common.toast
import rx.android.common.transactionAllowingStateLoss
import rx.android.common.transactionNowAllowingStateLoss
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.Postcard
import rx.android.router.annotation.Router
import rx.android.router.router

@SignIn
@Router("home")
class MainActivity : AppCompatActivity(), SupportOnBackPressedDelegate,
    SupportNavigationDelegate, SupportNewOrder {

    //用户token
    private val token: UserToken? by cacheProperty<UserToken?>(Config.cache, Config.USER_TOKEN.name, null)
    private val binding by lazy {
        ActivityMainBinding.inflate(layoutInflater)
    }

    /**
     * Persisted through cacheProperty and 0L until first set, this is sent with every new-order
     * poll and is moved forward by resetReadTime.
     */
    private var lastReadTime: Long by cacheProperty(Config.cache, Config.LAST_READ_ORDER_TIME.name, 0L)

    /**
     * Lifecycle events as a stream, so takeUntil(life.onDestroy()) can end each subscription below
     * when the activity is destroyed.
     */
    private val life: Observable<Lifecycle.Event> = lifecycle.toObservable()


    /**
     * Holds notification data per tab index until that tab's fragment is first built, where it is
     * passed as the "js" extra.
     */
    private val defaultWebJs = HashMap<Int, String>()

    /**
     * Removing the entry makes a stored string reach at most one newly created fragment.
     */
    private fun popWebJs(index: Int) = defaultWebJs.remove(index)

    /**
     * Maps a menu item id to a pair of a tab index and a factory for that tab's route, and the
     * index also forms the fragment tag and is what navigationTo searches by.
     */
    private val nav by lazy {
        mapOf(
            R.id.navigation_shop to (0 to {
                router(this, ShopFragment::class)
            }),
            R.id.navigation_order to (1 to {
                router(this, OrderFragment::class)
                    .with("url", "https://h5.shop-portal.example/app/orderlist")
                    .with("index", 1)
            }),
            R.id.navigation_tech to (2 to {
                router(this, TechFragment::class)
                    .with("url", "https://tech.shop-portal.example/")
                    .with("index", 2)
            }),
            R.id.navigation_debug to (3 to {
                router(this, TechFragment::class)
                    .with("url", "http://203.0.113.10:3000")
                    .with("index", 3)
            })
        )
    }

    private var currShowFragment: Fragment? = null

    /**
     * Returns true when the id is in nav, so the bar accepts the selection, and false otherwise,
     * so the bar keeps its current item.
     */
    private fun showTabFragment(id: Int = R.id.navigation_shop): Boolean {

        // A null second removes any stored string, so a later pair for the same index without data
        // drops the earlier one.
        Observables.navigation.takeUntil(life.onDestroy()).subscribe {
            if (it.second != null) {
                defaultWebJs[it.first] = it.second!!
            } else {
                defaultWebJs.remove(it.first)
            }
        }

        return nav[id]?.apply {
            val tag = "home_tab_${first}"
            // A fragment restored under tag "home_tab_1" is reused, so the factory and popWebJs
            // run only when no fragment has that tag yet.
            supportFragmentManager.transactionNowAllowingStateLoss {
                val fragment = supportFragmentManager.findFragmentByTag(tag)
                    ?: second().apply {
                        popWebJs(first)?.let { with("js", it) }
                    }.loadFragment().also {
                        add(R.id.content, it, tag)
                    }
                // Choosing the tab that is already showing does not hide it, but reloads it if it
                // implements SupportReload.
                if (fragment != currShowFragment) {
                    currShowFragment?.let {
                        hide(it)
                    }
                    currShowFragment = fragment
                    show(fragment)
                } else if (fragment is SupportReload) {
                    fragment.reload()
                }
            }
        } != null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()
        initNavigation()
        initTabFragment()
        checkFromData(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkFromData(intent)
    }

    /**
     * When set, it gets the first say on back presses, and returning true consumes the press.
     */
    override var onBackPressedDelegate: (() -> Boolean)? = null

    //双击退出
    private val DOUBLE_CLICK_FOR_EXIT_INTERVAL = 2000L
    private var lastClickTime = 0L

    override fun onBackPressed() {
        if (onBackPressedDelegate?.invoke() != true) {
            val time = System.currentTimeMillis()
            // With a first press at 10000 ms and a second at 11500 ms, 1500 <= 2000 and the press
            // is passed on, but a second press at 12500 ms only restarts the window.
            if (lastClickTime != 0L && time - lastClickTime <= DOUBLE_CLICK_FOR_EXIT_INTERVAL) {
                onBackPressedDispatcher.onBackPressed()
            } else {
                lastClickTime = time
                toast(R.string.click_again_for_exit)
            }
        }
    }

    override fun navigationShow(isShow: Boolean) {
        if (isShow) {
            binding.navigationLayout.show()
        } else {
            binding.navigationLayout.hide()
        }
    }


////////tab

    private fun initNavigation() {
        binding.navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // The debug tab stays in nav but is hidden from the bar.
        binding.navigation.menu.findItem(R.id.navigation_debug)?.apply {
            isVisible = false
        }
    }


    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            return@OnNavigationItemSelectedListener showTabFragment(item.itemId)
        }

    private fun checkFromData(intent: Intent?) {
        intent?.extras?.apply {
            if (getString("from") == "notification") {
                // A "type" of "order" opens index 1, the order tab, and any other type opens index
                // 0, the shop tab.
                val notificationType = if (getString("type") == "order") 1 else 0
                val notificationArgs = getString("data", "")
                Observables.navigation.onNext(notificationType to notificationArgs)
            }
        }
    }

    /**
     * Drops every fragment the manager holds, including ones restored after recreation, so tabs
     * are rebuilt and currShowFragment matches what is shown.
     */
    private fun clearFragment() {
        supportFragmentManager.transactionAllowingStateLoss {
            supportFragmentManager.fragments.forEach {
                remove(it)
            }
        }
        currShowFragment = null
    }

    /**
     * showTabFragment runs before the navigationTo subscription, so its data subscription is
     * already in place when navigation pairs start moving the bar.
     */
    private fun initTabFragment() {
        clearFragment()
        navigationShow(true)
        showTabFragment()
        Observables.navigation.takeUntil(life.onDestroy()).map { it.first }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::navigationTo)
        initOrderStatusRequest()
    }


    /**
     * Setting selectedItemId goes through the bar's listener and so through showTabFragment, and
     * the check avoids a repeat that would reload the open tab.
     */
    fun navigationTo(index: Int) {
        //未找到对应的 tab 时使用 -1
        val key = nav.entries.lastOrNull { it.value.first == index }?.key ?: -1
        if (binding.navigation.selectedItemId != key) {
            binding.navigation.selectedItemId = key
        }
    }

    /**
     * Set by the poll and cleared by resetReadTime.
     */
    override var hasNewOrder = false

    @SuppressLint("CheckResult")
    private fun initOrderStatusRequest() {
        // Polls right away, then every ORDER_STATUS_INTERVAL seconds until destroy. No request is
        // made while the order tab is selected or the token is not valid. A failed request is
        // skipped, and the next one goes on.
        Observable.interval(0L, BuildConfig.ORDER_STATUS_INTERVAL, TimeUnit.SECONDS)
            .takeUntil(life.onDestroy())
            .filter { binding.navigation.selectedItemId != R.id.navigation_order }
            .filter { token?.isValid == true }
            .flatMap { Api.get().haveNewOrder(HaveNewOrderRequest(lastReadTime)).onErrorResumeNext(Observable.empty()) }
            .filter { it.status == true }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The badge is placed on bar item 1, and this handler does not remove it, which is
                // left to resetReadTime.
                hasNewOrder = it.data!!.haveNewOrder
                if (hasNewOrder) {
                    binding.navigation.showBadge(1)
                }
            }, {
            })
    }

    /**
     * Later polls send the new time, and the badge and flag are cleared at once.
     */
    override fun resetReadTime() {
        lastReadTime = System.currentTimeMillis()
        hasNewOrder = false
        binding.navigation.hideBadge(1)
    }

}

//先读内存缓存，未命中时从持久化存储中解析 JSON 并写回内存缓存；都没有时返回默认值
private inline fun <reified T> cacheProperty(cache: Cache, key: String, default: T): ReadWriteProperty<Any, T> =
    object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            val configCache = cache.configCache
            // A key present in the memory map is not looked up in storage, so a stored null there
            // also ends in the default.
            val value: T? = if (configCache.containsKey(key)) {
                @Suppress("UNCHECKED_CAST")
                configCache[key] as T?
            } else {
                // The reified T lets the TypeToken carry the full generic type, so Gson can build,
                // for example, a UserToken from stored JSON.
                cache.share.get(key)?.let { json ->
                    val parsed: T = cache.gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
                        ?: throw NullPointerException("null cannot be cast to non-null type")
                    configCache[key] = parsed
                    parsed
                }
            }
            // With nothing in memory or storage, lastReadTime reads as 0L and token reads as null.
            return value ?: default
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            // Writes go through cache.set only, and the next read depends on what that call leaves
            // in the memory map or storage.
            cache.set(key, value)
        }
    }

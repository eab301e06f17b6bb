/*
 * Drives the shop home screen: it watches the cached login token and, on a valid login, loads the
 * store list, settles the current store, then fetches that store's info and banner ads together
 * and pushes them to the view. Token, current store and admin flag are delegated properties over
 * Config.cache, so every read consults the cache and every write goes through Cache.set. A lazily
 * built statistics service is pointed at the loaded store, and its amount and order streams are
 * forwarded to the view. init wires all of this up, and its subscriptions end on the lifecycle's
 * destroy event.
 */
package com.brasara.merchant.view.shop.main

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.Lifecycle
import com.brasara.merchant.R
import com.brasara.merchant.common.CustomScheme
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.namePrivacyDisplay
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.GetStoreInfo
import com.brasara.merchant.common.network.result
import com.brasara.merchant.pojo.Ad
import com.brasara.merchant.pojo.Business
import com.brasara.merchant.pojo.Store
import com.brasara.merchant.pojo.StoreInfo
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.pojo.WorkspaceMenu
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.account.mine.MineActivity
import com.brasara.merchant.view.notice.NoticeActivity
import com.brasara.merchant.view.shop.business.BusinessActivity
import com.brasara.merchant.view.shop.switching.SwitchingShopActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KClass
import rx.android.common.Optional
import rx.android.common.toUri
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.Postcard
import rx.android.router.router

class ShopPresenter(
    val view: ShopContract.View
) : ShopContract.Presenter {

    /**
     * A BehaviorSubject replays its latest value, so bindUsername re-renders the name each time
     * updateFullNameVisibility emits.
     */
    override val fullNameVisibility: BehaviorSubject<Boolean> = BehaviorSubject.create()

    override val storeInfoObservable: Observable<StoreInfo> = BehaviorSubject.create()

    private val context: Context? get() = view.getContext()

    private var userToken: UserToken? by UserTokenCacheProperty(Config.cache, Config.USER_TOKEN.name)

    private val life: Observable<Lifecycle.Event> = view.lifecycle.toObservable()

    // 登录状态：先发出当前缓存的值，再跟随缓存变化
    private val loginStatusObservable: Observable<Optional<UserToken>> =
        Observable.concat(
            Observable.just(Optional(userToken)),
            Config.cache.observable<UserToken>(Config.USER_TOKEN.name)
        )

    // 当前选中的店铺
    private var currentStore: Store? by StoreCacheProperty(Config.cache, Config.CURRENT_STORE.name)

    // 是否为管理员
    private var isAdmin: Boolean? by AdminCacheProperty(Config.cache, Config.IS_ADMIN.name)

    /**
     * Lazy, so context!! is only evaluated on first access, which happens inside init; it throws
     * if the view has no context by then.
     */
    private val statisticalService: IStatisticalService by lazy {
        StatisticalService(context!!, life)
    }

    private val customScheme: CustomScheme by lazy {
        CustomScheme(context!!)
    }

    override fun init() {

        loginStatusObservable.observeOn(AndroidSchedulers.mainThread())
            .takeUntil(life.onDestroy())
            .distinctUntilChanged { it -> it.value?.token ?: "" }
            .subscribe {
                // Covers both a missing token and one whose isValid is false.
                if (it.value?.isValid != true) {
                    // 未登录或登录失效
                    view.updateData(null)
                    view.updateLabel(null)
                    view.updateShopName(null)
                    statisticalService.cancel()
                } else {
                    // 已登录
                    initData()
                }
            }

        statisticalService.amount.observeOn(AndroidSchedulers.mainThread()).takeUntil(life.onDestroy()).subscribe {
            view.refreshAmount(it.earning, it.cashWithdrawal)
        }

        statisticalService.order.observeOn(AndroidSchedulers.mainThread()).takeUntil(life.onDestroy()).subscribe {
            view.refreshOrderCount(it.pending, it.completed)
        }

        bindUsername()

        checkForceNotice()
    }

    override fun copyClipboard(text: String): Observable<Boolean> {

        // Emits exactly one Boolean and then completes; any exception, including a missing context
        // from context!!, becomes false instead of an error.
        return Observable.create { emitter ->

            try {
                val cmb = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("Label", text)
                emitter.onNext(true)
            } catch (e: Exception) {
                emitter.onNext(false)
            } finally {
                emitter.onComplete()
            }
        }
    }

    private fun initData() {

        view.updateUserName()

        if (userToken?.isValid == true) {
            // The validity check is repeated when the list arrives, so a logout during the request
            // drops the result.
            Api.get().stores().filter {
                userToken?.isValid == true
            }.takeUntil(life.onDestroy())
                .result(context!!) {
                    if (it == null) {
                        view.getContext()?.toast("获取店铺列表失败")
                        return@result
                    }

                    // Example: cached store id 5 with list ids [3, 7] resets store to null; a
                    // one-item list is then taken and persisted, while zero or several items open
                    // the switching screen.
                    var store: Store? = currentStore

                    // 已选店铺不在列表中时视为未选择
                    if (store != null) {
                        val selected = store
                        if (it.find { shop -> shop.id == selected.id } == null) {
                            store = null
                        }
                    }

                    if (store == null) {
                        if (it.size == 1) {
                            store = it.first()
                            currentStore = store
                        } else {
                            // 多个店铺且未选择,打开切换界面
                            gotoSwitching()
                        }
                    }

                    // When the switching screen was opened, store is still null here; the name and
                    // data are shown later by gotoSwitching's result callback.
                    if (store != null) {
                        view.updateShopName(store.name)
                        refreshData()
                    }
                }
        } else {
            // No valid token: open the account screen with four transition animations.
            router(AccountActivity::class)
                .transition(
                    R.anim.act_bottom_in,
                    R.anim.act_sink_bottom_out, R.anim.act_sink_bottom_in,
                    R.anim.act_bottom_out)
                .start()
        }
    }

    override fun updateFullNameVisibility(value: Boolean) {
        fullNameVisibility.onNext(value)
    }

    override fun gotoMine() {
        router(MineActivity::class).start()
    }

    override fun gotoBusiness() {
        // storeInfo is only assigned after updateStoreInfo succeeds, so before the first
        // successful load this always shows the toast.
        val data = storeInfo?.businesses

        if (data.isNullOrEmpty()) {
            context?.toast(R.string.have_no_more_business)
            return
        }

        router(BusinessActivity::class).with("business", data).start()
    }

    override fun gotoSwitching() {
        // Only RESULT_OK is handled; currentStore is read back from the cache, and the !! throws
        // if no store is stored there.
        router(SwitchingShopActivity::class).startForResult().takeUntil(life.onDestroy()).subscribe { result ->
            result.takeIf { it.code == Activity.RESULT_OK }?.let {
                val store: Store = currentStore!!

                view.updateShopName(store.name)

                updateStoreInfo(store)
            }
        }
    }

    override fun refreshData() {
        // Re-reads the cached store on every call, so it follows whatever was last written to
        // CURRENT_STORE.
        updateStoreInfo(currentStore)
    }

    private var storeInfo: StoreInfo? = null

    private fun bindUsername() {
        fullNameVisibility
            .subscribeOn(AndroidSchedulers.mainThread())
            .takeUntil(life.onDestroy())
            .subscribe {
                // The visibility flag is passed to namePrivacyDisplay; with no token or no user
                // name, null reaches the view.
                val username = userToken?.userName?.namePrivacyDisplay(it)
                view.updateUserName(username)
            }
    }

    private fun updateStoreInfo(store: Store?) {
        val storeId = store?.id

        // Without a store id no request is made; the refresh indicator is stopped so the view does
        // not keep spinning.
        if (storeId == null) {
            view.updateRefreshState(false)
            context?.toast(R.string.have_not_shop)
            return
        }

        // combineLatest emits once both requests have produced a value; a false status on either
        // makes the BiFunction throw, which routes to the error callback below.
        Observable.combineLatest(
            Api.get().storeInfo(GetStoreInfo(storeId)),
            Api.get().getBanner(),
            BiFunction { info, ads ->
                if (!info.status || !ads.status) throw IllegalArgumentException()
                hashMapOf("StoreInfo" to info.data, "Ads" to ads.data)
            }
        )
            .takeUntil(life.onDestroy())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ map ->
                view.updateRefreshState(false)

                // The map values are stored as Any, so they are cast back by the same string keys
                // used above.
                storeInfo = map["StoreInfo"] as StoreInfo
                view.updateData(storeInfo)

                view.updateAdsBanner(map["Ads"] as List<Ad>)

                // Writing here persists the admin flag through AdminCacheProperty.
                isAdmin = storeInfo?.isAdmin

                view.updateLabel(storeInfo?.businesses?.filterBusiness())

                // 开启数据请求服务
                statisticalService.shop = storeInfo
                statisticalService.start()

            }, {
                view.updateRefreshState(false)
                it.printStackTrace()
                context?.toast(R.string.menu_error)
            })
    }

    override fun gotoMenu(menu: WorkspaceMenu) {
        if (menu.url.isNullOrEmpty()) {
            context?.toast(R.string.menu_error)
            return
        }

        // A non-empty url is handed to CustomScheme to run.
        customScheme.exec(menu.url.toUri())
    }

    fun router(clazz: KClass<out Any>): Postcard = context!!.router(clazz)

    // 经营小类权重
    private fun businessWeight(level1: Business, level2: Business): Int {

        val lev1 = if (level1.code == "100101") 1 else 0

        val lev2 = when (level2.code) {
            "101104" -> 20
            "101107" -> 10
            else -> 0
        }

        return lev1 + lev2
    }

    /**
     * Flattens every first-level item's children into (child, weight) pairs, orders them by weight
     * from high to low, and returns the child names; items without children add nothing, so the
     * result is an empty list rather than null.
     */
    private fun List<Business>.filterBusiness(): List<String>? {

        val data = ArrayList<Pair<Business, Int>>()

        for (level1 in this) {

            if (level1.children.isNullOrEmpty()) continue

            for (level2 in level1.children!!) {
                data.add(level2 to businessWeight(level1, level2))
            }
        }

        return data.apply {
            // sortByDescending is stable, so children with equal weight keep their original order.
            if (size > 1) sortByDescending { it.second }
        }.map { it.first.name }
    }

    private fun checkForceNotice() {

        Api.get().getForceNotice()
            .takeUntil(life.onDestroy())
            .observeOn(AndroidSchedulers.mainThread())
            .result(context!!) {
                // Both a null id and an id of "0" mean no notice is opened.
                if (it?.id != null && it.id != "0") {
                    router(NoticeActivity::class).with("id", it.id).start()
                }
            }
    }
}

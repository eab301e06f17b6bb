/*
 * Polls the backend on a fixed interval and pushes each non-null result into a BehaviorSubject, so
 * a late observer still gets the latest value. Admin shops poll amount statistics into amount;
 * other shops poll per-store order statistics into order. Callers set shop before calling start().
 * Polling ends on lifecycle destroy, on a "401" response, or on cancel().
 */
package com.brasara.merchant.view.shop.main

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.google.gson.reflect.TypeToken
import com.brasara.merchant.BuildConfig
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.authCheck
import com.brasara.merchant.common.network.request.OrderStatisticalRequest
import com.brasara.merchant.pojo.AmountStatistical
import com.brasara.merchant.pojo.OrderStatistical
import com.brasara.merchant.pojo.Response
import com.brasara.merchant.pojo.StoreInfo
import com.brasara.merchant.pojo.UserToken
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.lifecycle.onDestroy

class StatisticalService(val context: Context, val life: Observable<Lifecycle.Event>) : IStatisticalService {
    // Cached user token: in-memory config cache first, then the shared store parsed with Gson
    private val token: UserToken? by object : ReadWriteProperty<Any, UserToken?> {
        private val cache = Config.cache
        private val key = Config.USER_TOKEN.name

        // Any present key returns its cached entry, even a null one; otherwise the shared-store
        // JSON is parsed once and memoized, so later reads skip Gson.
        override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
            if (cache.configCache.containsKey(key)) {
                return cache.configCache[key] as UserToken?
            }
            val json = cache.share[key] ?: return null
            val type = object : TypeToken<UserToken>() {}.type
            val value = cache.gson.fromJson<Any>(json, type) as UserToken
            cache.configCache[key] = value
            return value
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
            cache.set(key, value)
        }
    }

    /**
     * The single active polling subscription, shared by start, cancel and isRunning.
     */
    private var disposable: Disposable? = null

    override var shop: StoreInfo? = null

    override val amount = BehaviorSubject.create<AmountStatistical>()

    override val order = BehaviorSubject.create<OrderStatistical>()

    override fun start() {
        // Disposing first keeps repeated start() calls from running two polls at once.
        disposable?.dispose()
        // With no shop nothing is scheduled, and isRunning then reports false.
        val s = shop ?: return
        disposable = if (s.isAdmin) {
            // interval waits one full period before its first tick, so with a value of 30 the
            // first request goes out after 30 seconds. The predicate takeUntil still passes the
            // "401" response itself downstream before completing.
            Observable.interval(BuildConfig.STATISTICAL_INTERVAL, TimeUnit.SECONDS)
                    .takeUntil(life.onDestroy())
                    .filter { shop != null }
                    .flatMap { Api.get().getAmountStatistical() }
                    .authCheck(context, false)
                    .takeUntil { it.code == "401" }
                    .subscribe { if (it.data != null) amount.onNext(it.data) }
        } else {
            // The filter guards the later shop!! because shop is a mutable var that may be cleared
            // after polling starts.
            Observable.interval(BuildConfig.STATISTICAL_INTERVAL, TimeUnit.SECONDS)
                    .takeUntil(life.onDestroy())
                    .filter { shop != null }
                    .flatMap { Api.get().getOrderStatistical(OrderStatisticalRequest(shop!!.store.id)) }
                    .authCheck(context, false)
                    .takeUntil { it.code == "401" }
                    .subscribe { if (it.data != null) order.onNext(it.data) }
        }
    }

    override fun cancel() {
        disposable?.dispose()
    }

    /**
     * A null disposable gives null == false, which is false, so this is true only while a
     * subscription exists and is not disposed.
     */
    override fun isRunning(): Boolean = disposable?.isDisposed == false

}

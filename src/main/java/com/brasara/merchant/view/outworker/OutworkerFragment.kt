/*
 * Drives the outworker status screen. It loads the user's outworker config from the API, then
 * requests notification and runtime permissions, starts the outworker service, and goes through
 * the battery and brand setting prompts. Each step pushes a Status into a BehaviorSubject, which
 * is combined with the location provider's availability to pick the status text and image. The
 * user token and config are read and written through the Cache delegate at the end of the file,
 * and the logout flow clears them. Subscriptions end on the view's or the fragment's destroy
 * event.
 */
package com.brasara.merchant.view.outworker

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.OutworkerApi
import com.brasara.merchant.common.network.request.OutworkerConfigRequest
import com.brasara.merchant.pojo.OutworkerConfig
import com.brasara.merchant.pojo.OutworkerConfigResponse
import com.brasara.merchant.pojo.Response
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.service.outworker.startOutworkerService
import com.brasara.merchant.service.outworker.stopOutworkerService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import rx.android.cache.Cache
import rx.android.common.LocationProvider
import rx.android.common.checkIgnoringBatteryOptimizations
import rx.android.common.dialog
import rx.android.common.notificationsEnabledRequest
import rx.android.common.showBrandSettings
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.permissions.Permissions
import rx.android.router.annotation.Router

/**
 * Screen registered under the "outworker" route; its flow starts from onViewCreated and moves
 * forward step by step.
 */
@Router("outworker")
class OutworkerFragment : Fragment() {

    // 用户Token信息
    private var user by Config.cache.property<UserToken?>(Config.USER_TOKEN.name)

    // 生命周期监听
    private val life = lifecycle.toObservable()

    /**
     * Starts at GET_CONFIG so the combined status streams have a value at once; each step below
     * overwrites it, and the latest value is what both views render.
     */
    private val state = BehaviorSubject.createDefault(Status.GET_CONFIG)

    // 外勤人员配置信息
    private var outworkerConfig by Config.cache.property<OutworkerConfig?>(Config.OUTWORKER_CONFIG.name)

    // 品牌设置标记
    private var brandSettingFlag by Config.cache.property<String?>("BRAND_SETTING_FLAG")

    /**
     * Created and initialised in onViewCreated and released in onDestroyView, so it must not be
     * used outside the view's lifetime.
     */
    private lateinit var locationProvider: LocationProvider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_outworker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider must exist before initViews subscribes to its observable.
        locationProvider = LocationProvider(context!!)
        locationProvider.init()
        initViews()
        getConfig()
    }

    override fun onDestroyView() {
        locationProvider.release()
        super.onDestroyView()
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.name).text = user?.userName
        requireView().findViewById<TextView>(R.id.phone).text = user?.phone
        // The views end with the view, which can go while the fragment stays (back stack).
        val viewLife = viewLifecycleOwner.lifecycle.toObservable()

        // 定位信息
        Observable
            .combineLatest(state, locationProvider.observable.map { it.all }, BiFunction<Status, Boolean, Int> { s, l -> if (s == Status.POSITIONING && !l) R.string.please_open_location else s.value })
            .takeUntil(onDestroy(viewLife))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { requireView().findViewById<TextView>(R.id.locationStateInfo).setText(it) }

        // Only POSITIONING with location available gives the valid image; every other state, or
        // missing location, shows the invalid one.
        Observable
            .combineLatest(state, locationProvider.observable.map { it.all }, BiFunction<Status, Boolean, Boolean> { s, l -> s == Status.POSITIONING && l })
            .map { if (it) R.drawable.outworker_location_valid else R.drawable.outworker_location_invalid }
            .takeUntil(onDestroy(viewLife))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { requireView().findViewById<ImageView>(R.id.locationStateImage).setImageResource(it) }

        // 注销
        requireView().findViewById<Button>(R.id.logout).setOnClickListener { logout() }
    }

    private fun getConfig() {
        state.onNext(Status.GET_CONFIG)
        // Needs a cached user, since userId is read with !!; the config is saved before deciding,
        // so openService can check its time window later.
        Api
            .get(OutworkerApi::class)
            .outworkerConfig(OutworkerConfigRequest(user!!.userId))
            .takeUntil(onDestroy(life))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<OutworkerConfigResponse> ->
                if (response.status) {
                    outworkerConfig = response.data?.toOutworkerConfig()
                    // Outworkers continue to the permission step; anyone else stops at
                    // USER_NOT_OUTWORKER.
                    if (response.data!!.isOutworker) {
                        checkPermission()
                    } else {
                        state.onNext(Status.USER_NOT_OUTWORKER)
                    }
                } else {
                    state.onNext(Status.GET_CONFIG_FAIL)
                }
            }, { state.onNext(Status.GET_CONFIG_FAIL) })
    }

    private fun checkPermission() {
        state.onNext(Status.CHECK_PERMISSION)
        val permission = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // FOREGROUND_SERVICE is a runtime-listed permission only from API 28 (P) onward, so it is
        // appended just there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permission.add(Manifest.permission.FOREGROUND_SERVICE)
        }
        // The notification request runs first, and permissions are asked only after it emits; the
        // chain is dropped if the fragment is destroyed.
        requireContext()
            .notificationsEnabledRequest()
            .flatMap { Permissions.with(requireContext()).requestPermissions(permission.toTypedArray()) }
            .takeUntil(onDestroy(life))
            .subscribe {
                // Every requested permission must be granted; a single denial shows
                // PERMISSION_DENIED and the service is not started.
                if (it.all { p -> p.result }) {
                    openService()
                } else {
                    state.onNext(Status.PERMISSION_DENIED)
                }
            }
    }

    /**
     * 申请权限被允许
     */
    private fun openService() {
        // POSITIONING is set before the time check, so when isInTime() is false the state moves on
        // to NOT_IN_TIME and the screen shows that text with the invalid image.
        state.onNext(Status.POSITIONING)
        requireContext().startOutworkerService(user!!.userId)
        if (!outworkerConfig!!.isInTime()) {
            state.onNext(Status.NOT_IN_TIME)
        }
        checkBatterySettings()
    }

    /**
     * Only a confirmed dialog (true) continues; a failed logout call is turned into a response
     * with status false, so local sign-out still happens.
     */
    private fun logout() {
        requireContext()
            .dialog()
            .message(R.string.confirm_logout)
            .cancellable(true)
            .build()
            .filter { it }
            .flatMap { Api.get().logout() }
            .onErrorReturnItem(Response(null, null, null, null, false))
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(onDestroy(life))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // This runs only after the user confirms and the logout call answers or fails,
                // while the fragment lives. It stops the service and clears the cached user and
                // config before closing the activity.
                requireContext().stopOutworkerService()
                user = null
                outworkerConfig = null
                requireActivity().finish()
            }
    }

    /**
     * The brand-settings prompt comes only after the battery optimisation check emits.
     */
    private fun checkBatterySettings() {
        requireContext()
            .checkIgnoringBatteryOptimizations()
            .takeUntil(onDestroy(life))
            .subscribe { checkBrandSettings() }
    }

    private fun checkBrandSettings() {
        // The flag is written before the brand screen is shown, so the prompt appears once per
        // stored flag, even if the user leaves it without changing anything.
        if (brandSettingFlag == 26813211.toString()) {
            return
        } else {
            brandSettingFlag = 26813211.toString()
        }
        requireContext().showBrandSettings().subscribe()
    }

    /**
     * Each value carries the string resource shown in the location state text.
     */
    enum class Status(val value: Int) {
        // 获取配置
        GET_CONFIG(R.string.get_config),
        // 获取配置失败
        GET_CONFIG_FAIL(R.string.get_config_fail),
        // 校验权限
        CHECK_PERMISSION(R.string.check_permission),
        // 权限被拒绝
        PERMISSION_DENIED(R.string.location_permission_denied),
        // 正在定位
        POSITIONING(R.string.positioning),
        // 不在打卡时间内
        NOT_IN_TIME(R.string.not_in_time),
        // 该用户非外勤人员
        USER_NOT_OUTWORKER(R.string.not_outworker)
    }
}

// Reads from the in-memory cache first, then falls back to the persisted JSON and caches the parsed value
private inline fun <reified T : Any> Cache.property(key: String): ReadWriteProperty<Any, T?> =
    object : ReadWriteProperty<Any, T?> {
        // A key present in the in-memory map is returned even when its value is null, without
        // touching the stored JSON.
        override fun getValue(thisRef: Any, property: KProperty<*>): T? =
            if (configCache.containsKey(key)) {
                configCache[key] as T?
            } else {
                // Stored JSON is parsed with a TypeToken for the reified T, so generic types keep
                // their arguments; when nothing is stored, null is returned and nothing is cached,
                // so the next read checks storage again.
                share.get(key)?.let { json ->
                    (gson.fromJson<Any>(json, object : TypeToken<T>() {}.type) as T).also { configCache[key] = it }
                }
            }

        // Writes go through the Cache's own set with the same key; the getter's in-memory map is
        // not touched here.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            this@property.set(key, value)
        }
    }

/*
 * Drives the registration screen. It verifies the phone and code through Api, opens the completion
 * screen on success, and switches the host to the login tab once that screen returns OK. Every
 * request stops when the view is destroyed and delivers results on the main thread. Tab changes
 * cast the context to SupportAccountTabChange, so the hosting context must implement it.
 * accountCache reads and writes the stored account through the shared Config cache.
 */
package com.brasara.merchant.view.account.register

import android.app.Activity
import android.content.Context
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.CheckRegisterMobile
import com.brasara.merchant.common.view.loadingButton
import com.brasara.merchant.view.account.AccountTabView
import com.brasara.merchant.view.account.SupportAccountTabChange
import com.brasara.merchant.view.account.completion.CompletionActivity
import com.brasara.merchant.view.account.reset.ResetPasswordActivity
import com.brasara.merchant.view.web.WebActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import rx.android.cache.Cache
import rx.android.common.toUri
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.router

/**
 * 注册
 */
class RegisterPresenter(val view: RegisterContract.View) : RegisterContract.Presenter{
    private val cache: Cache = Config.cache
    private val accountKey = Config.ACCOUNT.name

    // Reads from the in-memory config cache first, then falls back to the persisted JSON value
    override var accountCache: String? by object : ReadWriteProperty<Any, String?> {
        // Reads the in-memory map first and fills it after the first decode, so later reads skip
        // JSON parsing.
        override fun getValue(thisRef: Any, property: KProperty<*>): String? {
            if (cache.configCache.containsKey(accountKey)) {
                return cache.configCache[accountKey] as String?
            }
            // Nothing is stored in either layer, so the account reads as null.
            val json = cache.share.get(accountKey) ?: return null
            val type = object : TypeToken<String>() {}.type
            val value = cache.gson.fromJson<Any>(json, type) as String
            cache.configCache[accountKey] = value
            return value
        }

        // Writes go through cache.set, and the getter keeps reading the in-memory copy while the
        // key is present.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            cache.set(accountKey, value)
        }
    }

    /**
     * This lifecycle stream ends every request when the view is destroyed, via
     * takeUntil(onDestroy).
     */
    private val life = view.lifecycle.toObservable()
    private val context: Context? get() = view.getContext()

    /**
     * 验证码校验
     */
    override fun checkRegisterMobile(phone: String, code: String, view: TextView) {
        Api.get().checkRegisterMobile(CheckRegisterMobile(phone, code))
            .takeUntil(life.onDestroy())
            .loadingButton(view)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A false status means the code was rejected, so the server message is shown, or
                // validation_fails if it is null.
                if (it.status) {
                    gotoCompletion(phone)
                } else {
                    context?.let { ctx ->
                        ctx.toast(it.message ?: ctx.getString(R.string.validation_fails))
                    }
                }
            }, {
                // Any error, not only a network one, shows network_error, and nothing is shown
                // once the context is gone.
                context?.toast(R.string.network_error)
            })
    }

    /**
     * 验证成功，去完善注册
     */
    private fun gotoCompletion(phone: String) {
        // The !! throws if the view has no context when verification succeeds.
        context!!
            .router(CompletionActivity::class)
            .with("phone", phone)
            .startForResult()
            .subscribe {
                // Only RESULT_OK switches to login, so a cancelled completion screen leaves the
                // register tab showing.
                if (it.code == Activity.RESULT_OK) {
                    context?.toast(R.string.register_success_please_login)
                    // 注册成功切换到登录页面
                    (context as SupportAccountTabChange).changeTab(AccountTabView.TAB_LOGIN)
                }
            }
    }

    /**
     * 跳转协议
     */
    override fun gotoAgreement() {
        context!!
            .router(WebActivity::class)
            .with("url", "https://h5.merchant.example/app/registerprotocol".toUri())
            .start()
    }

    /**
     * 查看该手机号是否已经注册
     */
    override fun isRegister(mobile: String): Observable<Boolean> =
        Api.get()
            .isRegister(mobile)
            .takeUntil(life.onDestroy())
            .map {
                // This parses as status && (data ?: false). For example, status true with data
                // null gives false, and status false gives false whatever data is.
                it.status && it.data ?: false
            }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * 切换到登录展示界面
     */
    override fun gotoLogin() {
        (context as SupportAccountTabChange).changeTab(AccountTabView.TAB_LOGIN)
    }

    /**
     * 界面跳转重置密码页
     */
    override fun gotoResetPassword(mobile: String) {
        (context as SupportAccountTabChange).changeTab(AccountTabView.TAB_LOGIN)
        // The tab is already switched to login, so the login tab is showing when the user comes
        // back from reset.
        context!!
            .router(ResetPasswordActivity::class)
            .with("phone", mobile)
            .start()
    }

}

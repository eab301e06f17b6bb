/*
 * Runs the login request and navigation for the login screen. The remembered phone number and the
 * user token are properties delegated to Config.cache through the two cached property classes. A
 * login first stores the phone, then sends the request through Api with a loading view on the
 * button. It stops listening once the view is destroyed.
 */
package com.brasara.merchant.view.account.login

import android.app.Activity
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.Login
import com.brasara.merchant.common.view.loadingView
import com.brasara.merchant.view.account.reset.ResetPasswordActivity
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.goBack
import rx.android.router.router

class LoginPresenter(val view: LoginContract.View) : LoginContract.Presenter {
    private val life = view.lifecycle.toObservable()

    private val accountCacheDelegate = CachedStringProperty(Config.cache, Config.ACCOUNT.name)
    private val userTokenDelegate = CachedUserTokenProperty(Config.cache, Config.USER_TOKEN.name)

    private var cachedAccount by accountCacheDelegate
    private var userToken by userTokenDelegate

    private val context get() = view.getContext()

    override val accountCache: String?
        get() = cachedAccount

    override fun login(phone: String, password: String, view: View, loadingStatus: ((Boolean) -> Unit)?) {
        // Saved before the request, so the number is remembered whether or not the login succeeds.
        cachedAccount = phone
        Api.get().login(Login(phone, password))
            .loadingView(view, loadingStatus)
            .takeUntil(life.onDestroy())
            .subscribe({
                // On success the screen closes with RESULT_OK and the returned data becomes the
                // cached token; otherwise the server message, or an empty string, is shown.
                if (it.status) {
                    context!!.toast(R.string.login_success)
                    context.goBack(Activity.RESULT_OK)
                    userToken = it.data
                } else {
                    context!!.toast(it.message ?: "")
                }
            }, {
                context?.toast(R.string.network_error)
            })
    }

    override fun gotoForgetPassword(phone: String?, aoc: ActivityOptionsCompat?) {
        val postcard = context!!.router(ResetPasswordActivity::class)
        // Extras are added only when present, so a null phone or null options leave the route
        // without them.
        phone?.let { postcard.with("phone", it) }
        aoc?.let { postcard.optionsCompat(it) }
        postcard.start()
    }
}

/*
 * Checks each navigation: if the target class is marked SignIn with value true and no valid token
 * is cached, it shows a sign-in toast and opens AccountActivity for a result. The postcard is then
 * passed on with true only when that screen returns RESULT_OK. Any other postcard is emitted at
 * once with true.
 */
package com.brasara.merchant.interceptor

import android.app.Activity.RESULT_OK

import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.interceptor.annotation.SignIn
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.view.account.AccountActivity

import io.reactivex.Observable

import rx.android.common.toast
import rx.android.router.IRouterGuard
import rx.android.router.Postcard
import rx.android.router.router

class AuthRouterGuard : IRouterGuard {
    private var token: UserToken? by CachedTokenProperty(Config.cache, Config.USER_TOKEN.name)

    override fun process(postcard: Postcard): Observable<Pair<Postcard, Boolean>> {
        // A null token and a token whose isValid is false both lead to the sign-in screen.
        if (postcard.isNeedSignIn() && token?.isValid != true) {
            postcard.context.toast(R.string.please_sign_in)
            return postcard.context.router(AccountActivity::class)
                    .transition(R.anim.act_bottom_in, R.anim.act_sink_bottom_out,
                            R.anim.act_sink_bottom_in, R.anim.act_bottom_out)
                    .startForResult()
                    .map { Pair(postcard, it.code == RESULT_OK) }

        } else {
            return Observable.just(Pair(postcard, true))
        }
    }

    private fun Postcard.isNeedSignIn(): Boolean {
        // A class without the annotation, or marked SignIn(false), needs no sign-in.
        return target?.getAnnotation(SignIn::class.java)?.value == true
    }
}

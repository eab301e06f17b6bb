/*
 * Pairs the login screen with its presenter. The view supplies only a lifecycle and a context,
 * while the presenter owns the remembered account, the login call and the route to password reset.
 */
package com.brasara.merchant.view.account.login

import android.content.Context
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.LifecycleOwner

interface LoginContract {
    interface View: LifecycleOwner {
        fun getContext(): Context?
    }
    interface Presenter {
        val accountCache: String?
        fun login(phone: String, password: String, view: android.view.View,loadingStatus: ((Boolean) -> Unit)? = null)
        fun gotoForgetPassword(phone: String?, aoc: ActivityOptionsCompat?)
    }
}

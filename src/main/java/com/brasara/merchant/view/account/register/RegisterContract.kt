/*
 * Defines the registration screen's view and presenter roles: the view offers its lifecycle and
 * context, and the presenter handles navigation, the registered-number lookup, submitting the
 * verification code and a cached account.
 */
package com.brasara.merchant.view.account.register

import android.content.Context
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import io.reactivex.Observable

interface RegisterContract {
    interface View: LifecycleOwner {
        fun getContext(): Context?
    }

    interface Presenter {
        fun gotoLogin()
        fun gotoResetPassword(mobile: String)
        fun gotoAgreement()
        fun isRegister(mobile: String): Observable<Boolean>
        fun checkRegisterMobile(phone: String, code: String, view: TextView)
        var accountCache: String?
    }
}

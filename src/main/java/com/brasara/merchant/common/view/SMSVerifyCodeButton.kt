/*
 * Drives the SMS verification-code flow from a button. A click checks the phone number, gets an
 * image code from ImageVerifyCodeDialog, then sends that code with the phone and service to the
 * SMS API. On success it saves the request time in the Config cache and disables itself for a
 * 60-second countdown. On attach it reads that saved time, so the countdown resumes when the view
 * comes back. Firing lifeEnd on detach ends both the request and the countdown.
 */
package com.brasara.merchant.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton

import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.SmsVerifyCode

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import rx.android.common.isPhoneNumber
import rx.android.common.showSoftInput
import rx.android.common.toast

class SMSVerifyCodeButton : AppCompatButton {

    /**
     * Must be set before a request is sent, because requestSmsCode force-unwraps it.
     */
    var service: Int? = null

    var phone: String? = null

    /**
     * Fires once on detach. Both streams use takeUntil on it, so neither keeps updating a detached
     * view.
     */
    private val lifeEnd = PublishSubject.create<Int>()
    private var accountCache: String? by Config.cache.property(Config.ACCOUNT.name)
    /**
     * Epoch milliseconds of the last successful SMS request, kept in Config.cache so the cooldown
     * outlives this view.
     */
    private var lastRequestSms: Long? by Config.cache.property(Config.LAST_REQUEST_SMS.name)

    var smsVerifyInputView: EditText? = null

    constructor(context: Context) : super(context) {
        isAllCaps = false
        setText(R.string.get_verification_code)
        setOnClickListener { requestImageVerify() }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isAllCaps = false
        setText(R.string.get_verification_code)
        setOnClickListener { requestImageVerify() }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        isAllCaps = false
        setText(R.string.get_verification_code)
        setOnClickListener { requestImageVerify() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkLastRequestSms()
    }

    override fun onDetachedFromWindow() {
        lifeEnd.onNext(0)
        super.onDetachedFromWindow()
    }

    fun requestImageVerify() {
        val phone = phone
        if (phone.isPhoneNumber()) {
            accountCache = phone
            ImageVerifyCodeDialog(context)
                .verify(phone!!)
                .subscribe {
                    // An empty result from the dialog sends no SMS request.
                    if (it.isNotEmpty()) {
                        requestSmsCode(this.phone!!, it)
                    }
                }
        } else {
            toast(R.string.input_phone_number_invalid)
        }
    }

    private fun requestSmsCode(mobile: String, validationCode: String) {
        isEnabled = false
        Api.get()
            .getSmsVerifyCode(SmsVerifyCode(validationCode, mobile, service!!))
            .takeUntil(lifeEnd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status) {
                    lastRequestSms = System.currentTimeMillis()
                    isEnabled = false
                    showCountDown(60)
                    toast(R.string.verify_code_is_send)

                    smsVerifyInputView?.let { view ->
                        view.setText("")
                        view.requestFocus()
                        view.showSoftInput()
                    }

                } else {
                    isEnabled = true
                    toast(it.message ?: context.getString(R.string.validation_fails))
                    // A rejected request, such as a wrong image code, opens the image check again
                    // so the user can retry.
                    requestImageVerify()
                }
            }, {
                // A failed request re-enables the button, so the user can ask again.
                isEnabled = true
                toast(R.string.network_error)
            })
    }

    private fun checkLastRequestSms() {
        // With no stored time this falls back to 0, so sec is huge and the button is enabled.
        // Example: a request 25 seconds ago gives sec = 25 and a countdown from 35.
        val sec = (System.currentTimeMillis() - (lastRequestSms ?: 0L)) / 1000
        if (sec < 60) {
            isEnabled = false
            // continue the countdown with the seconds still remaining
            showCountDown(60 - sec)
        } else {
            isEnabled = true
            setText(R.string.get_verification_code)
        }
    }

    private fun showCountDown(second: Long) {
        // intervalRange emits 0 up to second - 1, the first at once and then one per second, so a
        // count of 60 shows "60s" down to "1s". Completion re-enables the button and restores the
        // label, and takeUntil completes this stream too on detach.
        Observable
            .intervalRange(0, second, 0, 1, TimeUnit.SECONDS)
            .takeUntil(lifeEnd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                text = "${second - it}s"
            }, {

            }) {
                isEnabled = true
                setText(R.string.get_verification_code)
            }
    }

}

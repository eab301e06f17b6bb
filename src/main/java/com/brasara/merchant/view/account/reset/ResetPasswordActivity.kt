/*
 * Screen for resetting a password with a phone number, an SMS verification code and a new
 * password. The phone field is prefilled, the verification button is linked to the code field, and
 * bindEvents wires the fields so that confirm is enabled only while all three are non-empty.
 * Confirm checks the input again and sends a ResetPassword request. A success returns RESULT_OK to
 * the caller, and every subscription ends at onDestroy.
 */
package com.brasara.merchant.view.account.reset

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.ResetPassword
import com.brasara.merchant.databinding.ActivityResetPasswordBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.common.allNotNullOrEmpty
import rx.android.common.checkStringEmptyAndShowToast
import rx.android.common.isPhoneNumber
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.extraString
import rx.android.router.goBack

class ResetPasswordActivity : AppCompatActivity() {

    /**
     * Read and written through Config.cache under the key Config.ACCOUNT.name.
     */
    private var accountCache: String? by Config.cache.property<String?>(Config.ACCOUNT.name)

    private val loginInputPhoneNumber: String? by extraString("phone")

    private val life = lifecycle.toObservable()

    private val binding by lazy { ActivityResetPasswordBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.apply {
            // The "phone" extra takes precedence; the cached account is used only when the extra
            // is absent and the cache passes isPhoneNumber.
            if (loginInputPhoneNumber != null) {
                phoneNumber.setText(loginInputPhoneNumber)
            } else if (accountCache.isPhoneNumber()) {
                phoneNumber.setText(accountCache)
            }

            verificationButton.smsVerifyInputView = verification.getEdit()
            verificationButton.service = 3

            bindEvents()
        }
    }

    private fun ActivityResetPasswordBinding.bindEvents() {
        confirm.setOnClickListener {
            complete()
        }

        // Keeps the verification button's phone equal to the current field text.
        phoneNumber.onTextChange {
            verificationButton.phone = it
        }

        phoneNumber.editorNext {
            verificationButton.requestImageVerify()
        }

        verification.editorNext {
            password.requestFocus()
        }

        password.editorDone(confirm)

        // Enables confirm only while allNotNullOrEmpty reports that all three fields hold text.
        allNotNullOrEmpty(
            phoneNumber.textChangeObservable(),
            verification.textChangeObservable(),
            password.textChangeObservable(),
        )
            .takeUntil(onDestroy(life))
            .subscribe { valid ->
                confirm.isEnabled = valid
            }

        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun ActivityResetPasswordBinding.checkInputValid(): Boolean {
        return checkStringEmptyAndShowToast(arrayListOf(
            phoneNumber.text to R.string.account_cannot_empty,
            verification.text to R.string.verify_cannot_empty,
            password.text to R.string.password_cannot_empty
        ))
    }

    private fun ActivityResetPasswordBinding.complete() {
        // Returns early while confirm is disabled, so the request needs all three fields filled.
        if (!confirm.isEnabled) return
        // Each field is paired with the message resource for its empty case; a failed check stops
        // the request.
        if (!checkInputValid()) return
        // The request fields are phone, password and code, in that order.
        Api.get().resetPassword(
            ResetPassword(
                phoneNumber.text,
                password.text,
                verification.text
            )
        )
            .takeUntil(onDestroy(life))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A true status ends the screen with RESULT_OK; otherwise the server message is
                // shown, or unknown_error when it is null.
                if (it.status) {
                    toast(R.string.reset_password_success_login_again)
                    goBack(RESULT_OK)
                } else {
                    toast(it.message ?: getString(R.string.unknown_error))
                }
            }, {
                // Any error in the request stream shows network_error.
                toast(R.string.network_error)
            })
    }
}

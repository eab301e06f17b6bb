/*
 * A login screen that binds its views once they exist and hands the work to a LoginPresenter built
 * with the fragment itself as view. The keyboard moves from phone to password and then submits.
 * The button is enabled only while allNotNullOrEmpty reports both fields filled. A tap is refused
 * until the agreement box is checked. A remembered account fills the phone field, and empty input
 * is rejected before the presenter is asked to log in.
 */
package com.brasara.merchant.view.account.login

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brasara.merchant.R
import com.brasara.merchant.common.spannableBuilder
import com.brasara.merchant.common.view.BindingFragment
import com.brasara.merchant.databinding.FragmentLoginBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.common.allNotNullOrEmpty
import rx.android.common.checkStringEmptyAndShowToast
import rx.android.common.isPhoneNumber
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable

class LoginFragment : BindingFragment<FragmentLoginBinding>(), LoginContract.View{
    /**
     * Lifecycle stream taken at construction; its onDestroy ends the subscription that sets the
     * button's enabled state.
     */
    private val life = lifecycle.toObservable()
    private val presenter: LoginContract.Presenter = LoginPresenter(this)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.bindEvents()
    }

    private fun FragmentLoginBinding.bindEvents() {
        phoneNumber.editorNext { password.requestFocus() }
        password.editorDone(login)
        login.setOnClickListener {
            if (!agreementInfo.isChecked) {
                toast("请阅读并勾选协议")
                return@setOnClickListener
            }
            login()
        }
        // When a phone number was remembered from an earlier attempt, it is filled in and focus
        // jumps straight to the password.
        presenter.accountCache?.let {
            phoneNumber.setText(it)
            password.requestFocus()
        }
        forgetPassword.setOnClickListener {
            // Only text that passes isPhoneNumber is forwarded, so the reset screen is never
            // prefilled with anything else.
            presenter.gotoForgetPassword(
                if (phoneNumber.text.isPhoneNumber()) phoneNumber.text else null, null
            )
        }
        allNotNullOrEmpty(
            phoneNumber.textChangeObservable(),
            password.textChangeObservable()
        )
            .takeUntil(life.onDestroy())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { login.isEnabled = it }
        // 协议连接可点击
        agreementInfo.text = spannableBuilder(requireContext()) {
            append("我已阅读并同意《")
            link("服务协议", R.color.link_highlight, "https://h5.merchant.example/protocol")
            append("》、《")
            link("隐私协议", R.color.link_highlight, "https://h5.merchant.example/lawclause")
            append("》")
        }
        // Without LinkMovementMethod the link spans would not respond to taps.
        agreementInfo.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Pairs each field with the message resource used when that field is empty; login proceeds
     * only when this returns true.
     */
    private fun FragmentLoginBinding.checkInputValid() =
        requireActivity().checkStringEmptyAndShowToast(
            arrayListOf(
                phoneNumber.text to R.string.account_cannot_empty,
                password.text to R.string.password_cannot_empty
            )
        )

    private fun FragmentLoginBinding.login() {
        if (!checkInputValid()) return
        // The label is saved so it can come back: loadingStatus(true) blanks the button text, and
        // loadingStatus(false) restores this saved text.
        val text = login.text
        presenter.login(
            phoneNumber.text,
            password.text,
            login
        ) {
            login.text = if (it) "" else text
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentLoginBinding {
        return FragmentLoginBinding.inflate(inflater, container, false)
    }
}

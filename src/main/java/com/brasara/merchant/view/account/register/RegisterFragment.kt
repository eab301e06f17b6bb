/*
 * Registration screen that connects the phone, verification-code and agreement widgets to a
 * RegisterPresenter built with this fragment as its view. onViewCreated prefills a cached phone
 * number, links the code field to the send button and then wires every listener through
 * bindEvents. Sending a code first asks the presenter whether the number is already registered. A
 * registered number gets a dialog leading to login or password reset, and any other number goes on
 * to image verification. The next step needs the agreement ticked and both fields filled before it
 * hands off to checkRegisterMobile.
 */
package com.brasara.merchant.view.account.register

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.brasara.merchant.R
import com.brasara.merchant.common.spannableBuilder
import com.brasara.merchant.common.view.BindingFragment
import com.brasara.merchant.databinding.FragmentRegisterBinding

import rx.android.common.allNotNullOrEmpty
import rx.android.common.checkStringEmptyAndShowToast
import rx.android.common.isPhoneNumber
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable

class RegisterFragment : BindingFragment<FragmentRegisterBinding>(), RegisterContract.View {

    /**
     * Lifecycle events as an observable; its onDestroy() ends the text-change subscriptions so
     * they stop with the fragment.
     */
    private val life = lifecycle.toObservable()
    private val presenter: RegisterContract.Presenter = RegisterPresenter(this)

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentRegisterBinding = FragmentRegisterBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cache = presenter.accountCache
        binding.apply {
            // Only a cached account that passes isPhoneNumber is put in the field, so any other
            // cached value leaves it empty.
            if (cache.isPhoneNumber()) phoneNumber.setText(cache)
            verificationButton.smsVerifyInputView = verification.getEdit()
            verificationButton.service = 2
            bindEvents(this)
        }
    }

    /**
     * 填充数据并绑定事件
     * @param binding FragmentRegisterBinding
     */
    private fun bindEvents(binding: FragmentRegisterBinding) {
        binding.nextStep.setOnClickListener {
            // The next-step click and the send-code click both check the agreement box first;
            // unticked, they show a toast and return early.
            if (!binding.agreementInfo.isChecked) {
                toast("请阅读并勾选协议")
                return@setOnClickListener
            }
            nextStep(binding)
        }

        // 手机号输入框
        binding.phoneNumber.editorNext {
            // Pressing next on the phone keyboard sends a code when the button is enabled, and
            // otherwise moves focus to the code field.
            if (binding.verificationButton.isEnabled) binding.verificationButton.callOnClick() else binding.verification.requestFocus()
        }
        binding.verification.editorDone(binding.nextStep)
        // Copies every edit into the button's phone, so the number it sends to always matches the
        // field.
        binding.phoneNumber.textChangeObservable().takeUntil(life.onDestroy()).subscribe {
            binding.verificationButton.phone = it.toString()
        }
        // 协议信息
        binding.agreementInfo.text = spannableBuilder(requireContext()) {
            append("我已阅读并同意《")
            link("服务协议",  R.color.link_highlight, "https://h5.merchant.example/protocol")
            append("》、《")
            link("隐私协议", R.color.link_highlight, "https://h5.merchant.example/lawclause")
            append("》")
        }
        // Without LinkMovementMethod the link spans in the agreement text would not react to taps.
        binding.agreementInfo.movementMethod = LinkMovementMethod()

        // 发送验证码
        binding.verificationButton.setOnClickListener {
            if (!binding.agreementInfo.isChecked) {
                toast("请阅读并勾选协议")
                return@setOnClickListener
            }
            // The button stays disabled while the lookup runs, and both the success and the error
            // branch enable it again, so repeated taps cannot start overlapping requests.
            it.isEnabled = false
            val mobile = binding.phoneNumber.text
            presenter.isRegister(mobile).subscribe({ is_reg ->
                it.isEnabled = true
                // true means the number is already taken, so a dialog is shown instead of starting
                // verification.
                if (is_reg) {
                    showRegisterDialog(mobile)
                } else {
                    binding.verificationButton.requestImageVerify()
                }
            }, { _ ->
                it.isEnabled = true
                toast(R.string.network_error)
            })
        }

        // 按钮是否可以按下
        val inputs = allNotNullOrEmpty(
            binding.phoneNumber.textChangeObservable(),
            binding.verification.textChangeObservable()
        ).takeUntil(life.onDestroy())
        // nextStep's enabled state follows the value that allNotNullOrEmpty combines from both
        // fields' text streams.
        inputs.subscribe(binding.nextStep::setEnabled)
    }

    /**
     * 检查参数合法性
     * @param binding FragmentRegisterBinding
     */
    private fun checkInputValid(binding: FragmentRegisterBinding): Boolean =
        requireActivity().checkStringEmptyAndShowToast(arrayListOf(
            binding.phoneNumber.text to R.string.account_cannot_empty,
            binding.verification.text to R.string.verify_cannot_empty))

    /**
     * 进入下一步
     * @param binding FragmentRegisterBinding
     */
    private fun nextStep(binding: FragmentRegisterBinding) {
        // This guard rests on the enabled flag kept by the subscription in bindEvents.
        if (!binding.nextStep.isEnabled) return
        // Each field's text is paired with the message resource for an empty value, and a false
        // result stops the step.
        if (!checkInputValid(binding)) return
        presenter.checkRegisterMobile(binding.phoneNumber.text, binding.verification.text, binding.nextStep)
    }

    /**
     * 推出一个弹窗，提示该手机号已经注册
     */
    fun showRegisterDialog(mobile: String) {
        // show() returns the dialog, and getButton is called after it because the buttons exist
        // only once the dialog is shown.
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage(R.string.this_phone_is_register)
            .setCancelable(true)
            .setNegativeButton(R.string.goto_login) { _, _ -> presenter.gotoLogin() }
            .setPositiveButton(R.string.forgetPassword) { _, _ -> presenter.gotoResetPassword(mobile) }
            .show()
        (dialog.run {
            // Both buttons get the same fixed text color, set after show() so the dialog's theme
            // does not override it.
            getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#333333"))
            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#333333"))
        })
    }
}

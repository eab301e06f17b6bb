/*
 * Collects the details that complete a merchant account (password, shop name, contact name, region
 * and street address), checks them as they are typed and when fields lose focus, and hands them to
 * the presenter to register. onCreate inflates the binding, hides the action bar, then runs
 * initViews to install input filters and bindEvents to wire focus chaining, error checks, button
 * enablement and clicks. The region picker callback writes both the location text and areaCodeId,
 * and the complete click later reads areaCodeId.
 */
package com.brasara.merchant.view.account.completion

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.view.View.OnFocusChangeListener
import com.brasara.merchant.R
import com.brasara.merchant.common.view.LocationPicker
import com.brasara.merchant.databinding.ActivityCompletionBinding
import com.brasara.merchant.view.account.AccountInputView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import io.reactivex.Observable
import rx.android.common.allTrue
import rx.android.common.hideSoftInput
import rx.android.common.showSoftInput
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.extraString
import rx.android.router.goBack

/**
 * 完善资料界面
 */
class CompletionActivity : AppCompatActivity(), CompletionContract.View {

    override val context: Context = this

    /**
     * Lifecycle events as a stream; the enable-state subscription ends via takeUntil when this
     * emits the destroy event.
     */
    private val life: Observable<Lifecycle.Event> = lifecycle.toObservable()

    /** 手机号码 */
    private val phone by extraString("phone", true)

    /**
     * Built on first use, so the picker is only created once the user first asks for a region.
     */
    private val locationPicker: LocationPicker by lazy { LocationPicker(context) }

    /** 区域编号id */
    var areaCodeId: String? = null

    private val presenter: CompletionContract.Presenter = CompletionPresenter(this)

    /**
     * matches needs the whole text to match, so the surrounding .* turns these into "contains at
     * least one digit" and "contains at least one letter": "abc123" passes both, "abcdef" fails
     * this one.
     */
    private val regexNumber = Regex(".*[0-9].*")

    private val regexLetter = Regex(".*[a-zA-Z].*")

    /** 名称只允许中文、字母和数字 */
    private val regexName = Regex("^[\u4e00-\u9fa5a-zA-Z\\d]+\$")

    /** 地址中不允许出现的特殊字符 */
    private val regexAddress = Regex("[!\$^&*+=|{}';'\",<>?~\uff01#\uffe5%\u2026\u2026&*|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c'\u3002\uff0c\u3001\uff1f]")

    /**
     * setContentView(binding.root) in onCreate is the first use, so the layout is inflated there.
     */
    private val binding by lazy { ActivityCompletionBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()
        initViews(binding)
        bindEvents(binding)
    }

    private fun initViews(binding: ActivityCompletionBinding) = with(binding) {
        // An InputFilter returning null keeps the inserted text and returning "" drops it, so any
        // chunk (typed or pasted) holding a character outside Chinese, letters or digits, or an
        // address chunk holding a forbidden special character, is rejected whole.
        val inputNameFilter = InputFilter { source, _, _, _, _, _ ->
            if (source matches regexName) null else ""
        }
        val inputAddressFilter = InputFilter { source, _, _, _, _, _ ->
            if (regexAddress.containsMatchIn(source)) "" else null
        }
        // Both filters run on every edit: the character filter can drop a chunk, and LengthFilter
        // caps the field at 30 characters.
        shopName.setTextFilter(inputNameFilter, LengthFilter(30))
        userName.setTextFilter(inputNameFilter, LengthFilter(5))
        address.setTextFilter(inputAddressFilter, LengthFilter(60))
    }

    private fun bindEvents(binding: ActivityCompletionBinding) = with(binding) {
        // The keyboard's next action walks password, then shop name, then user name; from user
        // name it hides the keyboard and opens the region picker, since a region is picked rather
        // than typed.
        password.editorNext { shopName.requestFocus() }
        shopName.editorNext { userName.requestFocus() }
        userName.editorNext {
            userName.getEdit().hideSoftInput()
            showLocationPicker(binding)
        }
        password.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) password.getEdit().showSoftInput()
            else passwordOnLostFocus(binding)
        }
        shopName.onLostFocusCheckIsNull(getString(R.string.shop_name_cannot_empty))
        userName.onLostFocusCheckIsNull(getString(R.string.user_name_cannot_empty))
        address.onLostFocusCheckIsNull(getString(R.string.address_cannot_empty))

        // Each field maps its text to a Boolean. The location entry only becomes non-empty after a
        // picker selection, so complete cannot enable until a region is chosen.
        arrayOf(
            password.textChangeObservable().map(this@CompletionActivity::checkPasswordIsValid),
            shopName.textChangeObservable().map { it.isNotEmpty() },
            userName.textChangeObservable().map { it.isNotEmpty() },
            address.textChangeObservable().map { it.isNotEmpty() },
            location.onTextChange().map { it.isNotEmpty() } // 地区选择
        ).allTrue().takeUntil(life.onDestroy()).subscribe(complete::setEnabled) // 完成按钮可用状态随输入改变

        // 点击地区弹出选择器
        location.setOnClickListener {
            showLocationPicker(binding)
        }

        // 提交注册信息
        complete.setOnClickListener {
            // areaCodeId is filled in the same picker callback that fills location, and a
            // non-empty location is one of the conditions for enabling complete.
            presenter.completionRegister(
                name = userName.text,
                phone = phone!!,
                password = password.text,
                street = address.text,
                areaId = areaCodeId!!,
                merchantName = shopName.text,
                complete
            )
        }

        // 返回按钮键处理
        back.setOnClickListener {
            onBackPressed()
        }
    }

    /** 显示地区选择器 */
    fun showLocationPicker(binding: ActivityCompletionBinding) {
        // Each call subscribes afresh, so every pick overwrites the previous location text and
        // areaCodeId.
        locationPicker.show().subscribe { (province, city, district) ->
            binding.location.setText(buildString {
                append(province?.value ?: "").append(' ')
                append(city?.value ?: "").append(' ')
                append(district?.value ?: "")
            })
            // Takes the most specific id available: with district null and city present, the
            // city's id is stored; with both null, the province's.
            areaCodeId = district?.id ?: (city ?: province)?.id
            // Moving focus to address continues the flow into street entry after a region is
            // chosen.
            binding.address.requestFocus()
        }
    }

    /** 判断密码是否有效 */
    fun checkPasswordIsValid(password: CharSequence): Boolean {
        // "abc12" fails on length (5), and "abc123" passes all three checks.
        return password.length in 6..16
                && password matches regexNumber
                && password matches regexLetter
    }

    /** 密码输入框失去焦点时校验 */
    private fun passwordOnLostFocus(binding: ActivityCompletionBinding) {
        val password = binding.password.text
        when {
            // The branches are checked in order and only the first failure is shown: "123" reports
            // the length error, not the missing letter.
            password.length < 6 ->
                binding.password.error = getString(R.string.password_must_be_greater_than_6_digits)
            !(password matches regexNumber) ->
                binding.password.error = getString(R.string.passwords_must_contain_numbers)
            !(password matches regexLetter) ->
                binding.password.error = getString(R.string.passwords_must_contain_letters)
            else -> binding.password.error = null
        }
    }

    /** 失去焦点时检查[AccountInputView]输入框是否为空 */
    private fun AccountInputView.onLostFocusCheckIsNull(errorString: CharSequence = hint) {
        // Replaces any earlier listener on the view; gaining focus raises the keyboard, the same
        // as the password listener does.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (text.isEmpty()) error = errorString
                else error = null
            } else getEdit().showSoftInput()
        }
    }

    /** 返回事件 */
    override fun onBackPressed() {
        // The on-screen back button calls onBackPressed, so both paths end in goBack.
        goBack()
    }
}

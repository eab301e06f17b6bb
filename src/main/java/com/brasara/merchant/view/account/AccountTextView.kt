/*
 * Input row with an icon and a text field, set up from XML text, hint and icon attributes. It
 * forwards text, hint, error and focus calls to the inner field. onTextChange lazily creates one
 * BehaviorSubject seeded with the current text. The TextWatcher feeds that subject only once it
 * exists, and detaching from the window completes it.
 */
package com.brasara.merchant.view.account

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brasara.merchant.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AccountTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val icon: ImageView

    private val text: TextView

    private var textObservable: BehaviorSubject<CharSequence>? = null

    fun setIcon(res: Int) {
        // Negative means there was no icon attribute, since init passes -1 as the default, so the
        // current image is left as it is.
        if (res < 0) {
            return
        }
        icon.setImageResource(res)
    }

    fun setText(text: CharSequence?) {
        this.text.text = text
    }

    fun setHint(text: CharSequence?) {
        this.text.hint = text
    }

    fun getText() = text.text.toString()

    fun getHint(): CharSequence = text.hint

    /**
     * Forwarded to the inner field, which is the view that actually takes focus.
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        this.text.onFocusChangeListener = l
    }

    override fun onDetachedFromWindow() {
        textObservable?.onComplete()
        super.onDetachedFromWindow()
    }

    fun onTextChange(): Observable<CharSequence> {
        // Later calls return the same subject, and seeding it with the current text gives new
        // subscribers a value at once.
        if (textObservable == null) {
            textObservable = BehaviorSubject.createDefault(text.text.toString())
        }
        return textObservable!!
    }

    fun setError(text: CharSequence?) {
        // An empty message clears the error just as null does.
        if (text.isNullOrEmpty()) {
            this.text.error = null
        } else {
            this.text.error = text
        }
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.account_text, this)
        icon = findViewById(R.id.icon)
        text = findViewById(R.id.text)
        context.obtainStyledAttributes(attrs, R.styleable.AccountInputView).apply {
            setText(this.getText(R.styleable.AccountInputView_android_text))
            setHint(this.getText(R.styleable.AccountInputView_android_hint))
            setIcon(this.getResourceId(R.styleable.AccountInputView_android_icon, -1))
        }.recycle()

        // 输入文字改变回调
        text.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Edits made before onTextChange is first called are not buffered, and a null text
                // becomes an empty string.
                textObservable?.onNext(s ?: "")
            }

        })
    }

}

/*
 * Builds an input row from an icon beside an EditText inflated from account_input, set up from XML
 * attributes such as text, hint, imeOptions, maxLength, inputType and icon. Each text change goes
 * to the BehaviorSubject once a caller has asked for it, and to every callback added through
 * onTextChange. The EditText shows the soft keyboard when it gains focus and hides it when it
 * loses focus. The subject completes when the view is detached from the window.
 */
package com.brasara.merchant.view.account

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brasara.merchant.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import rx.android.common.editorAction
import rx.android.common.hideSoftInput
import rx.android.common.showSoftInput

class AccountInputView : FrameLayout {

    private val icon: ImageView
    private val edit: EditText
    /**
     * Stays null until textChangeObservable is first called; changes made before then are not kept
     * for it.
     */
    private var textObservable: BehaviorSubject<CharSequence>? = null
    private val textChangeAction = ArrayList<(String) -> Unit>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.account_input, this)
        icon = findViewById(R.id.icon)
        edit = findViewById(R.id.text)
        // Attribute indices of R.styleable.AccountInputView
        val array = context.obtainStyledAttributes(attrs, R.styleable.AccountInputView)
        setText(array.getText(R.styleable.AccountInputView_android_text))
        setHint(array.getText(R.styleable.AccountInputView_android_hint))
        edit.imeOptions = array.getInteger(R.styleable.AccountInputView_android_imeOptions, EditorInfo.IME_NULL)
        // A maxLength of zero, or the -1 default when the attribute is absent, adds no
        // LengthFilter.
        array.getInteger(R.styleable.AccountInputView_android_maxLength, -1).takeIf { it > 0 }?.let { length ->
            edit.filters = arrayOf(InputFilter.LengthFilter(length))
        }
        edit.inputType = array.getInt(R.styleable.AccountInputView_android_inputType, 0)
        // -1 marks an absent icon attribute, which setIcon then ignores.
        setIcon(array.getResourceId(R.styleable.AccountInputView_android_icon, -1))
        array.recycle()
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text is sent to the subject as an empty string.
                textObservable?.onNext(s ?: "")
                textChangeAction.forEach {
                    it.invoke(s.toString())
                }
            }
        })
        edit.setShowSoftInputOnFocus(true)
        setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                edit.requestFocus()
            }
        }
        edit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                edit.showSoftInput()
            } else {
                edit.hideSoftInput()
            }
        }
    }

    fun setIcon(@DrawableRes res: Int) {
        if (res < 0) {
            return
        }
        icon.setImageResource(res)
    }

    fun setText(text: CharSequence?) {
        edit.setText(text)
        // Moves the cursor to the end of the text; for null text it goes to 0.
        edit.setSelection(text?.length ?: 0)
    }

    fun setText(@StringRes text: Int) {
        // Unlike the CharSequence overload, this does not move the cursor.
        edit.setText(text)
    }

    fun setHint(text: CharSequence?) {
        edit.hint = text
    }

    val hint: CharSequence
        get() = edit.hint

    val text: String
        get() = edit.text.toString()

    /**
     * Listeners go onto the EditText and replace its current one, so a caller here takes the place
     * of the soft-keyboard listener set in the constructor.
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        edit.onFocusChangeListener = l
    }

    override fun onDetachedFromWindow() {
        textObservable?.onComplete()
        super.onDetachedFromWindow()
    }

    fun textChangeObservable(): Observable<CharSequence> {
        // The first call creates the subject, seeded with the current text so that a new
        // subscriber gets it at once. Later calls return that same subject.
        return textObservable ?: BehaviorSubject.createDefault<CharSequence>(edit.text.toString()).also { textObservable = it }
    }

    /**
     * Replaces every filter on the EditText, including the LengthFilter set from maxLength.
     */
    fun setTextFilter(vararg filters: InputFilter?) {
        edit.filters = filters
    }

    fun onTextChange(action: (String) -> Unit) {
        // The action runs at once with the current text, and then again on every later change.
        action.invoke(edit.text.toString())
        textChangeAction += action
    }

    var error: CharSequence?
        get() = edit.error
        set(text) {
            // An empty string clears the error, just as null does.
            if (text.isNullOrEmpty()) {
                edit.error = null
            } else {
                edit.error = text
            }
        }

    fun editorAction(actionId: Int, clearFocus: Boolean = true, action: () -> Unit) = edit.editorAction(actionId, clearFocus, action)

    fun editorNext(clearFocus: Boolean = true, action: () -> Unit) = editorAction(EditorInfo.IME_ACTION_NEXT, clearFocus, action)

    fun editorDone(clearFocus: Boolean = true, action: () -> Unit) = editorAction(EditorInfo.IME_ACTION_DONE, clearFocus, action)

    /**
     * On Done, hides the keyboard and clicks view if it is enabled, passing false for clearFocus.
     */
    fun editorDone(view: View) {
        editorDone(false) {
            edit.hideSoftInput()
            if (view.isEnabled) {
                view.callOnClick()
            }
        }
    }

    fun getEdit(): EditText {
        return edit
    }

    /**
     * Runs block only when the field is empty; text made only of whitespace does not count as
     * empty.
     */
    fun whenNull(block: () -> Unit) {
        if (text.isEmpty()) {
            block.invoke()
        }
    }
}

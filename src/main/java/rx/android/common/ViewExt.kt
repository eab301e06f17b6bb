/*
 * Extension helpers for Android views: visibility toggles, a text-change stream, layout inflation,
 * keyboard action handlers, soft keyboard show and hide, and empty-input checks that show a toast.
 * The text stream feeds a BehaviorSubject from a TextWatcher. The keyboard helpers all look up the
 * InputMethodManager from the view's context.
 */
package rx.android.common

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Reading gives false for both INVISIBLE and GONE, and writing false always picks GONE, so the
 * view also gives up its layout space.
 */
var View.isShow
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Pass View.INVISIBLE to keep the view's layout space while hiding it.
 */
fun View.hide(type: Int = View.GONE) {
    visibility = type
}


/**
 * The subject starts with the current text, so a new subscriber gets it at once. Each edit is then
 * pushed as a String copy of the text, with a null Editable sent as an empty string. Passing in one subject lets several views
 * feed the same stream.
 */
fun TextView.onTextChange(observable: BehaviorSubject<CharSequence> = BehaviorSubject.createDefault(text.toString())): Observable<CharSequence> {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            observable.onNext(s?.toString() ?: "")
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
    return observable
}


/**
 * The parent is passed so the inflated root gets this group's layout params; with the default
 * false the caller still has to add the view.
 */
fun ViewGroup.inflate(@LayoutRes resource: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(resource, this, attachToRoot)
}

fun EditText.editorAction(actionId: Int, clearFocus: Boolean = true, action: () -> Unit) {
    // Setting imeOptions makes the keyboard offer this action, so the listener below can receive
    // it.
    imeOptions = actionId
    setOnEditorActionListener { _, actionCode, _ ->
        if (actionCode == actionId) {
            if (clearFocus) this.clearFocus()
            action()
            true
        } else {
            false
        }
    }
}

fun EditText.editorNext(clearFocus: Boolean = true, action: () -> Unit) {
    editorAction(EditorInfo.IME_ACTION_NEXT, clearFocus, action)
}

fun EditText.editorDone(clearFocus: Boolean = true, action: () -> Unit) {
    editorAction(EditorInfo.IME_ACTION_DONE, clearFocus, action)
}

fun EditText.showSoftInput() {
    if (isAttachedToWindow) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(this, 0)
    } else {
        // Not attached yet: wait for a layout pass in which the view has focus
        lateinit var listener: ViewTreeObserver.OnGlobalLayoutListener
        listener = ViewTreeObserver.OnGlobalLayoutListener {
            // Layouts before the view gains focus are ignored and the listener stays registered.
            // Once focused, it removes itself so it fires only once.
            if (hasFocus()) {
                viewTreeObserver.removeOnGlobalLayoutListener(listener)
                // Posting defers the request until after the current layout pass.
                post {
                    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(this, 0)
                }
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
}

fun EditText.hideSoftInput() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Checks in list order and stops at the first empty string, showing only that entry's message. For
 * example, with ("a", r1), ("", r2), ("", r3) only r2 is shown and false is returned. An empty
 * list returns true.
 */
fun Context.checkStringEmptyAndShowToast(inputs: List<Pair<String, Int>>): Boolean {
    for (input in inputs) {
        if (input.first.isEmpty()) {
            toast(input.second)
            return false
        }
    }
    return true
}

fun Context.checkTextViewEmptyAndShowToast(inputs: List<Pair<TextView, Int>>): Boolean {
    for (input in inputs) {
        // Whitespace-only text counts as filled, since only length zero fails.
        if (input.first.text.isEmpty()) {
            toast(input.second)
            return false
        }
    }
    return true
}

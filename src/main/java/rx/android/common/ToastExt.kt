/*
 * Shows toasts with a custom TextView layout and cancels the previously created toast before
 * making a new one. The resource-id, View and Fragment overloads all forward to the Context string
 * version.
 */
package rx.android.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import rx.android.R

/**
 * Last toast created by any overload, shared across the file so that the next call can cancel it.
 */
private var toast: Toast? = null

fun Context.toast(msg: String, duration: Int = Toast.LENGTH_SHORT, show: Boolean = true): Toast {
    toast?.cancel()
    // The cast requires the root of layout_toast to be a TextView.
    val view = LayoutInflater.from(this).inflate(R.layout.layout_toast, null) as TextView
    return Toast(this).apply {
        this.view = view
        view.text = msg
        this.duration = duration
        // The toast is stored even when show is false, so the next call still cancels it.
        if (show) show()
        toast = this
    }
}

fun Context.toast(msg: Int, duration: Int = Toast.LENGTH_SHORT, show: Boolean = true): Toast =
    toast(getString(msg), duration, show)


fun View.toast(msg: Int, duration: Int = Toast.LENGTH_SHORT, show: Boolean = true): Toast =
    context.toast(msg, duration, show)

fun View.toast(msg: String, duration: Int = Toast.LENGTH_SHORT, show: Boolean = true): Toast =
    context.toast(msg, duration, show)

/**
 * Returns null and shows nothing when lifecycleActivity is null.
 */
fun Fragment.toast(msg: Int, duration: Int = Toast.LENGTH_SHORT, show: Boolean = true): Toast? =
    lifecycleActivity?.toast(msg, duration, show)

fun Fragment.toast(msg: String, duration: Int = Toast.LENGTH_SHORT, show: Boolean = true): Toast? =
    lifecycleActivity?.toast(msg, duration, show)

/*
 * Wraps a platform AlertDialog.Builder so that a confirm prompt can be shown either
 * fire-and-forget through show() or as an Observable through build(), which emits true on confirm
 * and false on cancel, then completes on dismiss.
 */
package rx.android.common

import android.app.AlertDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.R

class RxDialogBuilder(context: Context) {

    /**
     * The builder starts non-cancelable with no negative button until cancelable(true) adds one.
     */
    private val builder = AlertDialog.Builder(context).setCancelable(false)
    private var confirmText: CharSequence = context.getText(R.string.confirm)

    fun title(title: String) = apply { builder.setTitle(title) }

    fun title(title: Int) = apply { builder.setTitle(title) }

    fun message(message: String) = apply { builder.setMessage(message) }

    fun message(message: Int) = apply { builder.setMessage(message) }

    fun cancelable(cancelable: Boolean, listener: (() -> Unit)? = null) = apply {
        builder.setCancelable(cancelable)
        // The negative button only cancels the dialog, so the outcome is reported through the
        // cancel listener.
        if (cancelable) builder.setNegativeButton(R.string.cancel) { di, _ -> di?.cancel() }
        builder.setOnCancelListener { listener?.invoke() }
    }

    fun confirm(confirm: String) = apply { confirmText = confirm }

    fun show() {
        // This labels the button with the confirm text and reports nothing back.
        builder.setPositiveButton(confirmText) { _, _ -> }.show()
    }

    /**
     * This replaces the cancel listener passed to cancelable(), so that callback does not run for
     * Observable dialogs.
     */
    fun build(): Observable<Boolean> = Observable
            .create<Boolean> { emitter ->
                builder
                        .setOnDismissListener { emitter.onComplete() }
                        .setOnCancelListener { emitter.onNext(false) }
                        .setPositiveButton(confirmText) { _, _ -> emitter.onNext(true) }
                        .show()
            }
            .observeOn(AndroidSchedulers.mainThread())
}

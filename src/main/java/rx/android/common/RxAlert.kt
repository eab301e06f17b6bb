/*
 * Shows a bottom-sheet alert as an Observable. The Builder fills a Params object, and build()
 * returns a cold Observable: each subscription constructs an RxAlert on that Params and shows it.
 * RxAlert's init looks up optional views by fixed ids in the chosen layout and applies the Params
 * to them. It also wires the buttons to the emitter: confirm emits true, cancel emits false, and
 * any dismissal completes the stream.
 */
package rx.android.common

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.R

class RxAlert(
        private val context: Context,
        private val params: Params,
        private val emitter: ObservableEmitter<Boolean>
) {

    class Params {
        var title: String? = null
        var message: String? = null
        /**
         * Layout resource id plus an optional callback that receives the inflated view before it
         * is added to the content container.
         */
        var contentLayout: Pair<Int, ((View) -> Unit)?>? = null
        var cancellable: Boolean = true
        var cancel: String? = null
        var confirm: String? = null
        /**
         * Replaces the whole sheet layout; the callback gets the dialog's AppCompatDelegate so it
         * can find and set up views itself.
         */
        var layout: Pair<Int, ((AppCompatDelegate) -> Unit)?>? = null
    }

    class Builder(val context: Context) {

        private val params = Params()

        fun title(title: String) = apply { this.params.title = title }

        fun title(title: Int) = apply { this.params.title = context.getString(title) }

        fun message(message: String) = apply { this.params.message = message }

        fun message(message: Int) = apply { this.params.message = context.getString(message) }

        fun cancellable(cancellable: Boolean) = apply { this.params.cancellable = cancellable }

        fun confirm(confirm: String) = apply { this.params.confirm = confirm }

        fun confirm(confirm: Int) = apply { this.params.confirm = context.getString(confirm) }

        fun cancel(cancel: String) = apply { this.params.cancel = cancel }

        fun cancel(cancel: Int) = apply { this.params.cancel = context.getString(cancel) }

        fun layout(@LayoutRes layout: Int, initViews: ((AppCompatDelegate) -> Unit)? = null) = apply { this.params.layout = layout to initViews }

        fun content(@LayoutRes contentLayout: Int, initViews: ((View) -> Unit)? = null) = apply { this.params.contentLayout = contentLayout to initViews }

        /**
         * The same Params instance backs every subscription, so each subscribe shows a fresh
         * dialog built from the current builder state.
         */
        fun build() = Observable
                .create<Boolean> { RxAlert(context, params, it).show() }
                .observeOn(AndroidSchedulers.mainThread())

    }

    private val dialog = BottomSheetDialog(context)
    private val root: View
    private val title: TextView?
    private val content: ViewGroup?
    private val message: TextView?
    private val cancel: TextView?
    private val confirm: TextView?

    init {
        // The default is written back into the shared Params, so later subscriptions see it as an
        // explicit layout.
        if (params.layout == null) {
            params.layout = R.layout.dialog_rx_default to ::defaultLayoutInit
        }
        dialog.setContentView(params.layout!!.first)
        // The material bottom-sheet container must exist after setContentView or this throws;
        // clearing its background lets the layout's own background show.
        root = dialog.delegate.findViewById(R.id.design_bottom_sheet)!!
        root.setBackgroundColor(Color.TRANSPARENT)

        // Any of these may be null when a custom layout omits the id, and every later use is
        // guarded for that.
        title = dialog.delegate.findViewById(R.id.rx_dialog_title)
        content = dialog.delegate.findViewById(R.id.rx_dialog_content)
        message = dialog.delegate.findViewById(R.id.rx_dialog_message)
        cancel = dialog.delegate.findViewById(R.id.rx_dialog_cancel)
        confirm = dialog.delegate.findViewById(R.id.rx_dialog_confirm)

        // Runs after the lookups but before Params are applied, so the message set below
        // overwrites any message text the callback wrote.
        params.layout!!.second?.invoke(dialog.delegate)

        if (params.title != null) title?.text = params.title
        else title?.visibility = View.GONE

        // Set even when null, which clears the message view's text.
        message?.text = params.message

        if (params.contentLayout != null && content != null) {
            val view = LayoutInflater.from(context)
                    .inflate(params.contentLayout!!.first, content, false)
            params.contentLayout!!.second?.invoke(view)
            content.addView(view)
        }

        dialog.setCancelable(params.cancellable)
        // A non-cancellable sheet also hides its cancel button, so only confirm can close it.
        if (!params.cancellable && cancel != null) cancel.visibility = View.GONE

        if (params.cancel != null && cancel != null) cancel.text = params.cancel
        // Dialog.cancel() fires the cancel listener (emitting false) and then dismisses, which
        // triggers the dismiss listener and completes.
        cancel?.setOnClickListener { dialog.cancel() }
        dialog.setOnCancelListener { emitter.onNext(false) }

        if (params.confirm != null && confirm != null) confirm.text = params.confirm
        // true is emitted before dismiss(), so onNext always precedes the onComplete from the
        // dismiss listener.
        confirm?.setOnClickListener {
            emitter.onNext(true)
            dialog.dismiss()
        }
        dialog.setOnDismissListener {
            emitter.onComplete()
        }
    }

    fun show() = dialog.show()

    private fun defaultLayoutInit(dialog: AppCompatDelegate) {

    }

}

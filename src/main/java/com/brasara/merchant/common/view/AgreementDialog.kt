/*
 * Shows an agreement dialog and reports the user's choice through an RxJava Observable.
 * Subscribing wires the button and dismiss callbacks into the emitter and then shows the dialog.
 * The first choice is emitted as a single Status, and then the stream completes. Disposing the
 * subscription closes the dialog if it is still open. DialogHandler owns the views and the
 * platform Dialog, and it is built once for each AgreementDialog.
 */
package com.brasara.merchant.common.view

import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.brasara.merchant.R
import com.brasara.merchant.common.spannableBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLEncoder

class AgreementDialog(context: Context) {
    /**
     * Lazy, so the dialog is built on the first subscription and reused by later ones.
     */
    private val dialog: DialogHandler by lazy {
        DialogHandler(context)
    }

    /**
     * CONFIRM comes only from the confirm button, and EXIT comes from the cancel button or any
     * other dismissal.
     */
    enum class Status {
        CONFIRM,
        EXIT
    }

    @Suppress("unused")
    fun create(): Observable<Status> =
        Observable.create<Status> { emitter ->
            dialog.setConfirmClickListener {
                emitter.onNext(Status.CONFIRM)
                emitter.onComplete()
            }.setExitClickListener {
                emitter.onNext(Status.EXIT)
                emitter.onComplete()
            }.setDismissListener {
                emitter.onNext(Status.EXIT)
                emitter.onComplete()
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                dialog.show()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                dialog.dismiss()
            }
            .subscribeOn(AndroidSchedulers.mainThread())

    private class DialogHandler(
        private val context: Context,
        dialogContent: View = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null, false)
    ) {
        private val confirmView: Button = dialogContent.findViewById(R.id.confirm)
        private val cancelView: Button = dialogContent.findViewById(R.id.cancel)
        private val content: TextView = dialogContent.findViewById(R.id.content)
        private val dialog: Dialog = Dialog(context, R.style.AgreementDialog).apply {
            setContentView(dialogContent)
        }

        init {
            content.text = spannableBuilder(content.context) {
                append("请你务必审慎阅读、充分理解“服务协议”和“隐私协议”各条款。包括但不限于：")
                append("为了向你提供快捷导航、摄像扫实物码等服务，我们需要收集你的定位信息、调取摄像头等权限。你可阅读《")
                link("服务协议", R.color.link_highlight, "web://out?url=" + URLEncoder.encode("https://h5.merchant.example/protocol", "UTF-8"))
                append("》和《")
                link("隐私协议", R.color.link_highlight, "web://out?url=" + URLEncoder.encode("https://h5.merchant.example/lawclause", "UTF-8"))
                append("》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。")
            }
            // Without a movement method the clickable spans in the text would not receive taps.
            content.movementMethod = LinkMovementMethod()
        }

        fun show() {
            dialog.show()
        }

        fun setConfirmClickListener(listener: () -> Unit): DialogHandler {
            // Dismisses before invoking the listener, so the dialog is closed by the time the
            // result is emitted.
            confirmView.setOnClickListener {
                dialog.dismiss()
                listener.invoke()
            }
            return this
        }

        fun setExitClickListener(listener: () -> Unit): DialogHandler {
            cancelView.setOnClickListener {
                dialog.dismiss()
                listener.invoke()
            }
            return this
        }

        fun setDismissListener(listener: () -> Unit): DialogHandler {
            dialog.setOnDismissListener {
                listener.invoke()
            }
            return this
        }

        fun dismiss() {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}

/*
 * Shows a dialog that loads a verification image for a mobile number and reports what the user
 * types through an Observable. verify stores the number, creates a fresh PublishSubject and shows
 * the dialog. It must be called before the first show, because onCreate reads the lateinit mobile
 * to request the image. Confirm emits the typed text and dismisses, and cancel emits an empty
 * string. Every dismissal then completes the subject and disposes any pending image request.
 */
package com.brasara.merchant.common.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.brasara.merchant.R
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.databinding.DialogImageVerifyCodeBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import rx.android.common.editorDone
import rx.android.common.toast

class ImageVerifyCodeDialog(context: Context) : Dialog(context, R.style.ImageVerificationCodeDialog) {
    /**
     * Recreated by each verify call and null until then, so the listeners emit nothing if the
     * dialog is shown some other way.
     */
    private var result: PublishSubject<String>? = null
    private lateinit var mobile: String
    private val binding by lazy { DialogImageVerifyCodeBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        bindEvents(binding)
        getImage(binding, mobile)
    }

    private var imageDisposable: Disposable? = null

    private fun getImage(binding: DialogImageVerifyCodeBinding, mobile: String) {
        // Drops a request still in flight so that a slower earlier reply cannot overwrite a newer
        // image.
        if (imageDisposable?.isDisposed == false) imageDisposable?.dispose()
        imageDisposable = Api.get().getImageVerifyCode(mobile).observeOn(AndroidSchedulers.mainThread()).loadingView(binding.image).subscribe({ response ->
            if (response.status) {
                binding.image.setImageURI(response.data)
                // Clears the previous answer, since it belonged to the old image.
                binding.input.setText("")
            } else {
                context.toast(response.message ?: context.getString(R.string.network_error))
            }
        }, {
            // A failed request is shown like a failed reply; tapping the image asks again.
            context.toast(R.string.network_error)
        })
    }

    private fun bindEvents(binding: DialogImageVerifyCodeBinding) {
        binding.input.editorDone {
            confirm(binding)
        }
        // Cancel runs before dismiss, so the empty string reaches subscribers ahead of completion.
        setOnCancelListener {
            result?.onNext("")
        }
        setOnDismissListener {
            result?.onComplete()
            if (imageDisposable?.isDisposed == false) imageDisposable?.dispose()
        }
        binding.confirm.setOnClickListener {
            confirm(binding)
        }
        binding.cancel.setOnClickListener {
            cancel()
        }
        binding.image.setOnClickListener {
            getImage(binding, mobile)
        }
    }

    fun verify(mobile: String): Observable<String> {
        this.mobile = mobile
        result = PublishSubject.create()
        show()
        return result!!
    }

    @JvmName("confirmBinding")
    fun DialogImageVerifyCodeBinding.confirm() = confirm(this)

    fun confirm(binding: DialogImageVerifyCodeBinding) {
        val input = binding.input.text.toString()
        // Blank input keeps the dialog open and emits nothing.
        if (input.isEmpty()) {
            context.toast(R.string.verify_cannot_empty)
        } else {
            result?.onNext(input)
            dismiss()
        }
    }

}

/*
 * Submits the registration through Api, wraps it with loadingButton on the given TextView, and
 * stops when the view is destroyed. A true status closes the screen with RESULT_OK. Otherwise the
 * server message, or a network error string, is shown as a toast.
 */
package com.brasara.merchant.view.account.completion

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.brasara.merchant.R
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.Register
import com.brasara.merchant.common.view.loadingButton
import io.reactivex.Observable
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.goBack

class CompletionPresenter(private val view: CompletionContract.View) : CompletionContract.Presenter {

    /**
     * Built once from the view's lifecycle, and its destroy event ends every request this
     * presenter starts.
     */
    val life: Observable<Lifecycle.Event> = view.lifecycle.toObservable()

    override fun completionRegister(
        name: String,
        phone: String,
        password: String,
        street: String,
        areaId: String,
        merchantName: String,
        loadingView: TextView
    ) {
        Api.get()
            .register(Register(name, phone, password, merchantName, areaId, street))
            .takeUntil(life.onDestroy())
            .loadingButton(loadingView)
            .subscribe({
                if (it.status) {
                    view.context.goBack(Activity.RESULT_OK)
                } else {
                    val context = view.context
                    context.toast(it.message ?: context.getString(R.string.network_error))
                }
            }, {
                view.context.toast(R.string.network_error)
            })
    }
}

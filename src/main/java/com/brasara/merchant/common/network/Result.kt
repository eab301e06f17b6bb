/*
 * Adapts Retrofit observables of Response to the UI: authCheck turns a "401" code into a login
 * prompt and a retry, can toast failed statuses, and delivers on the main thread; result
 * subscribes through it and hands only the data to a callback.
 */
package com.brasara.merchant.common.network

import android.content.Context
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.pojo.Response
import com.brasara.merchant.view.account.AccountActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicInteger
import rx.android.common.toast
import rx.android.router.router

fun <T> Observable<Response<T>>.result(
    context: Context,
    result: (T?) -> Unit
): Disposable {
    return authCheck(context).subscribe({
        result(it.data)
    }, {
        // Errors and null data both reach the callback as null, so the callback cannot tell them
        // apart.
        result(null)
    })
}

/**
 * A "401" response clears the token and opens the login screen, retrying at most twice.
 */
fun <T> Observable<Response<T>>.authCheck(
    context: Context,
    showErrorToast: Boolean = true
): Observable<Response<T>> {
    return this
        .doOnEach {
            // Only onNext notifications carry a value, so error and completion notifications pass
            // through untouched.
            if (it.value?.code == "401") throw LoginRetry()
        }
        .retryWhen { errors ->
            val counter = AtomicInteger()
            // The counter starts at 0, so the first and second LoginRetry pass (0 and 1); the
            // third sees 2, completing the handler, which ends the stream without a value.
            errors.ofType(LoginRetry::class.java)
                .takeWhile { counter.getAndIncrement() != 2 }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    context.toast(R.string.authorization_expires_please_login_again)
                    // Each pass clears the stored token and opens AccountActivity; when the
                    // observable from startForResult emits, retryWhen resubscribes and the request
                    // runs again.
                    Config.cache[Config.USER_TOKEN.name] = null
                    context
                        .router(AccountActivity::class)
                        .transition(
                            R.anim.act_bottom_in,
                            R.anim.act_sink_bottom_out,
                            R.anim.act_sink_bottom_in,
                            R.anim.act_bottom_out
                        )
                        .startForResult()
                }
        }
        .subscribeOn(AndroidSchedulers.mainThread())
        .let {
            // With the toast on, the check runs on the main thread after the value is delivered
            // downstream.
            if (showErrorToast) {
                return@let it
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterNext { result ->
                        if (!result.status) context.toast(
                            result.message ?: context.getString(R.string.network_error)
                        )
                    }
            }
            return@let it
        }
        .observeOn(AndroidSchedulers.mainThread())
}

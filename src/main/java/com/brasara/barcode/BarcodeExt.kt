/*
 * Two lifetime-bound UI hooks: a click listener that is cleared on the owner's ON_DESTROY, and a
 * back-press callback that cancels a job and unregisters itself once that job completes.
 */
package com.brasara.barcode

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job

/**
 * 点击监听只在 [owner] 销毁前有效
 */
fun View.setOnClickListenerWithLife(owner: LifecycleOwner, listener: (View) -> Unit) {
    setOnClickListener(listener)
    owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) setOnClickListener(null)
    })
}

/**
 * 按返回键时以 [UserCancelException] 取消 [job]；job 结束（含其所在作用域随页面销毁而取消）时移除回调
 */
fun OnBackPressedDispatcher.bindCancel(job: Job) {
    val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            job.cancel(UserCancelException())
        }
    }
    addCallback(callback)
    // invokeOnCompletion fires however the job ends, so a finished, failed or cancelled job leaves
    // no stale back handler.
    job.invokeOnCompletion { callback.remove() }
}

/*
 * Contract for registration completion: the view supplies a lifecycle and a Context, and the
 * presenter submits the merchant's details along with a TextView for loading state.
 */
package com.brasara.merchant.view.account.completion

import android.content.Context
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner

interface CompletionContract {

    interface View : LifecycleOwner {
        val context: Context
    }

    interface Presenter {
        fun completionRegister(
            name: String,
            phone: String,
            password: String,
            street: String,
            areaId: String,
            merchantName: String,
            loadingView: TextView
        )
    }

}

/*
 * Shows short, centered toasts through one shared Toast instance, so a new message replaces the
 * text of the current one. A null context is ignored.
 */
package com.brasara.merchant.common.view

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes

internal object Toasts {

    private var toast: Toast? = null

    fun show(c: Context?, @StringRes message: Int) {
        if (c == null) return
        show(c, c.getString(message))
    }

    fun show(c: Context?, message: String) {
        if (c == null) return
        // The Toast is built once, with the first context, and reused for every later call.
        if (toast == null) toast = Toast.makeText(c, message, Toast.LENGTH_SHORT)
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.setText(message)
        toast!!.setDuration(Toast.LENGTH_SHORT)
        toast!!.show()
    }
}

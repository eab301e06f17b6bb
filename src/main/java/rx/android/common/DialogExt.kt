/*
 * Entry points that create dialog builders bound to a Context, for callers to configure and build.
 */
package rx.android.common

import android.content.Context

/**
 * 弹出正常的Dialog
 */
fun Context.dialog(): RxAlert.Builder {
    return RxAlert.Builder(this)
}

/**
 * 弹出多选,需要添加泛型
 */
inline fun <reified V : Any> Context.optionsDialog(): RxDialogOptionsBuilder<V> {
    return RxDialogOptionsBuilder(this)
}

/*
 * Debug-only logging and timing helpers, all gated by Debug.enable. Messages are built lazily
 * inside lambdas.
 */
package rx.android.debug

import android.util.Log

/**
 * The lambda runs only when logging is enabled, so building the message costs nothing otherwise.
 */
fun log(tag: String = Debug.defaultTag, block: () -> Any?) {
    if (Debug.enable) {
        Log.d("[$tag]", "${block()}")
    }
}

fun logv(tag: String = Debug.defaultTag, block: () -> Any?) {
    if (Debug.enable) {
        Log.v("[$tag]", "${block()}")
    }
}

fun loge(tag: String = Debug.defaultTag, block: () -> Any?) {
    if (Debug.enable) {
        Log.e("[$tag]", "${block()}")
    }
}

/**
 * When enabled, the block runs `times` times and one total is logged. For example, times = 3 logs
 * the combined duration of three runs. When disabled, it runs exactly once whatever `times` is.
 */
inline fun timer(tag: String = Debug.defaultTag, times: Int = 1, block: () -> Unit) {
    if (Debug.enable) {
        val now = System.currentTimeMillis()
        repeat(times) {
            block()
        }
        val used = System.currentTimeMillis() - now
        log(tag) { " use time [$used ms];" }
    } else {
        block()
    }
}

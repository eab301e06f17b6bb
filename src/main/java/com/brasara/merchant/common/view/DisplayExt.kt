/*
 * Converts between dp and pixels using the screen density, and dp2px rounds to the nearest pixel.
 */
package com.brasara.merchant.common.view

import android.content.Context

@Suppress("unused")
fun Context.dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

@Suppress("unused")
fun Context.px2dp(px: Int): Float = px / resources.displayMetrics.density

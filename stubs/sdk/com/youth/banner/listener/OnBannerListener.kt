/*
 * Stand-in for the Banner 1.4 library (not served): told which image was tapped.
 */
package com.youth.banner.listener

fun interface OnBannerListener {
    fun onBannerClick(position: Int)
}

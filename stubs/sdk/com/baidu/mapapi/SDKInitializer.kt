/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls.
 */
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {
    // Nothing to set up: the stand-in's services need no key or native library.
    @JvmStatic
    fun initialize(context: Context) {
    }
}

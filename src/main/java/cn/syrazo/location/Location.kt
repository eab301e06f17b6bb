/*
 * Initializes the Baidu map SDK with the given context.
 */
package cn.syrazo.location

import android.content.Context
import com.baidu.mapapi.SDKInitializer

fun initBaiduLocation(context: Context) {
    SDKInitializer.initialize(context)
}

/*
 * Stand-in for the AMap 3D map SDK's marker icons (see com.amap.api.maps.MapView): an icon made from a bitmap.
 */
package com.amap.api.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(internal val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap)
}

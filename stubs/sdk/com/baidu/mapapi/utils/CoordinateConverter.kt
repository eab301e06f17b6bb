/*
 * Stand-in for the Baidu map SDK (see SDKInitializer). Its caller converts a Baidu (BD-09) point into the common
 * GCJ-02 frame that other map apps take; this does that arithmetic.
 */
package com.baidu.mapapi.utils

import com.baidu.mapapi.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CoordinateConverter {
    enum class CoordType { COMMON }

    private var type = CoordType.COMMON
    private var point: LatLng? = null

    fun from(type: CoordType) = apply { this.type = type }

    fun coord(point: LatLng) = apply { this.point = point }

    fun convert(): LatLng {
        val p = point!!
        val x = p.longitude - 0.0065
        val y = p.latitude - 0.006
        val factor = Math.PI * 3000.0 / 180.0
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * factor)
        val theta = atan2(y, x) - 0.000003 * cos(x * factor)
        return LatLng(z * sin(theta), z * cos(theta))
    }
}

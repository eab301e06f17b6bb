/*
 * Holds a navigation point tagged with its coordinate frame and converts it to GCJ-02. BD-09
 * points are shifted and rotated back. GCJ-02 points and points with an empty type are returned
 * unchanged, and any other type throws. toBD09 returns the point as it is, whatever its type.
 */
package cn.syrazo.location

import android.content.Context
import com.baidu.mapapi.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

data class LocationNavigationPoint(val type: String, val longitude: Double, val latitude: Double, val name: String?) {
    fun toGCJ02(context: Context): LocationNavigationPoint {
        // The type is lowercased, so "BD09" and "bd09" both match.
        return when (type.lowercase()) {
            "" -> this
            // Baidu's converter only turns other frames into BD-09, so its offset is undone here.
            "bd09" -> {
                val x = longitude - 0.0065
                val y = latitude - 0.006
                // z and theta are the radius and angle of the shifted point, each corrected by a
                // small sine or cosine term.
                val z = sqrt(x * x + y * y) - 0.00002 * sin(y * Math.PI * 3000.0 / 180.0)
                val theta = atan2(y, x) - 0.000003 * cos(x * Math.PI * 3000.0 / 180.0)
                // LatLng takes latitude first, so z·sin(theta) is the latitude and z·cos(theta)
                // the longitude.
                LatLng(z * sin(theta), z * cos(theta)).toLocationNavigationPoint("gcj02", name)
            }

            "gcj02" -> this
            else -> throw IllegalAccessError("Not support ${type}")
        }
    }

    private fun LatLng.toLocationNavigationPoint(type: String, name: String?): LocationNavigationPoint {
        return LocationNavigationPoint(type, longitude, latitude, name)
    }

    fun toBD09(context: Context): LocationNavigationPoint {
        return this
    }
}

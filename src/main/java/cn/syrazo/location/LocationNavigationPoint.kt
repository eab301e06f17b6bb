package cn.syrazo.location

import android.content.Context
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter

data class LocationNavigationPoint(val type: String, val longitude: Double, val latitude: Double, val name: String?) {
    fun toGCJ02(context: Context): LocationNavigationPoint {
        // The type is matched case-insensitively. An empty type or "gcj02" returns this point
        // unchanged, and any other unlisted type throws.
        return when (type.lowercase()) {
            "" -> this
            "bd09" -> CoordinateConverter()
                    .from(CoordinateConverter.CoordType.COMMON)
                    .coord(LatLng(latitude, longitude))
                    .convert()
                    .toLocationNavigationPoint(type, name)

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

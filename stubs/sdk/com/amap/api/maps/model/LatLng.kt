/*
 * Stand-in for the AMap 3D map SDK's LatLng (see com.amap.api.maps.MapView): a GCJ-02 coordinate.
 */
package com.amap.api.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) {
    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

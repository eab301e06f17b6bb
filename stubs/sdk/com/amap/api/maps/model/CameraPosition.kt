/*
 * Stand-in for the AMap 3D map SDK's CameraPosition (see com.amap.api.maps.MapView): where the camera looks, at which
 * zoom, tilt and bearing.
 */
package com.amap.api.maps.model

class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float
)

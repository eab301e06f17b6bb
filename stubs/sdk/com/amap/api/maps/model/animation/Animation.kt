/*
 * Stand-in for the AMap 3D map SDK's marker animations (see com.amap.api.maps.MapView).
 */
package com.amap.api.maps.model.animation

abstract class Animation {
    internal var durationMillis = 250L

    fun setDuration(duration: Long) {
        durationMillis = duration
    }
}

/*
 * Stand-in for the AMap 3D map SDK's MarkerOptions (see com.amap.api.maps.MapView): what a new marker looks like and
 * where it stands.
 */
package com.amap.api.maps.model

class MarkerOptions {
    internal var position: LatLng? = null
    internal var icon: BitmapDescriptor? = null
    internal var anchorU = 0.5f
    internal var anchorV = 1f
    internal var draggable = false

    fun position(position: LatLng) = apply { this.position = position }

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    fun anchor(u: Float, v: Float) = apply {
        anchorU = u
        anchorV = v
    }

    fun draggable(draggable: Boolean) = apply { this.draggable = draggable }
}

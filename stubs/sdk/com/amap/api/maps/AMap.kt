/*
 * Stand-in for the AMap 3D map SDK's AMap (see MapView): the camera, the markers and the long-click listener of one
 * map, with the Web Mercator projection between coordinates and the view's pixels (256 pixels per tile).
 */
package com.amap.api.maps

import android.graphics.PointF
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class AMap internal constructor(private val view: MapView) {

    fun interface OnMapLongClickListener {
        fun onMapLongClick(latLng: LatLng)
    }

    val uiSettings = UiSettings()

    // The SDK starts on Beijing at zoom 10.
    private var camera = CameraPosition(LatLng(39.924211, 116.397863), 10f, 0f, 0f)
    internal val markers = ArrayList<Marker>()
    private var longClickListener: OnMapLongClickListener? = null

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        longClickListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        camera = update.position
        view.invalidate()
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(options, view).also {
        markers += it
        view.invalidate()
    }

    internal fun longPress(x: Float, y: Float) {
        longClickListener?.onMapLongClick(fromScreen(x, y))
    }

    private fun worldSize() = 256.0 * 2.0.pow(camera.zoom.toDouble())

    private fun world(latLng: LatLng): Pair<Double, Double> {
        val sinLat = sin(latLng.latitude * PI / 180)
        val x = (latLng.longitude + 180) / 360 * worldSize()
        val y = (0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)) * worldSize()
        return x to y
    }

    /**
     * Uses flat Web Mercator offsets from the camera target and ignores tilt and bearing, unlike
     * AMap, which turns and tilts the map by them.
     */
    internal fun toScreen(latLng: LatLng): PointF {
        val (cx, cy) = world(camera.target)
        val (x, y) = world(latLng)
        return PointF((view.width / 2.0 + x - cx).toFloat(), (view.height / 2.0 + y - cy).toFloat())
    }

    internal fun fromScreen(sx: Float, sy: Float): LatLng {
        val (cx, cy) = world(camera.target)
        val x = cx + sx - view.width / 2.0
        val y = cy + sy - view.height / 2.0
        return LatLng(atan(sinh(PI * (1 - 2 * y / worldSize()))) * 180 / PI, x / worldSize() * 360 - 180)
    }
}

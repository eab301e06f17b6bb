/*
 * Stand-in for the AMap 3D map SDK's UiSettings (see MapView): the switches the app sets; the stand-in draws no
 * zoom controls and has no rotate gesture, so they only keep their values.
 */
package com.amap.api.maps

class UiSettings internal constructor() {
    var isZoomControlsEnabled = true
    var isRotateGesturesEnabled = true
}

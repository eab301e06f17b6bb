/*
 * Stand-in for the AMap 3D map SDK's TranslateAnimation (see com.amap.api.maps.MapView): moves a marker to a point.
 */
package com.amap.api.maps.model.animation

import com.amap.api.maps.model.LatLng

class TranslateAnimation(internal val target: LatLng) : Animation()

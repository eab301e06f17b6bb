/*
 * Stand-in for the AMap 3D map SDK's Marker (see com.amap.api.maps.MapView): a marker on the map that its animation
 * moves, a frame at a time, redrawing the map.
 */
package com.amap.api.maps.model

import android.animation.ValueAnimator
import android.view.View
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation

class Marker internal constructor(internal val options: MarkerOptions, private val view: View) {

    var position: LatLng = options.position!!
        private set

    private var animation: Animation? = null

    fun setAnimation(animation: Animation) {
        this.animation = animation
    }

    fun startAnimation(): Boolean {
        val translate = animation as? TranslateAnimation ?: return false
        val from = position
        val to = translate.target
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = translate.durationMillis
            addUpdateListener {
                val f = it.animatedFraction.toDouble()
                position = LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f)
                view.invalidate()
            }
        }.start()
        return true
    }
}

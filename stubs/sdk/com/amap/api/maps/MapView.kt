/*
 * Stand-in for the AMap 3D map SDK's MapView (com.amap.api:3dmap 8.0.0). Its renderer is a native library built for
 * Android devices that does not load on the host, so under Robolectric the real map kept no camera move, never moved
 * a marker and fired no gesture. This view keeps its AMap's camera and markers, draws the markers' icons where they
 * stand on a Web Mercator map, and turns a long press into the pressed point's coordinate.
 */
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val map = AMap(this)

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onLongPress(e: MotionEvent) = map.longPress(e.x, e.y)
    })

    // No renderer to start, pause or free.
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun onSaveInstanceState(outState: Bundle) {}

    override fun onTouchEvent(event: MotionEvent) = gestures.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        map.markers.forEach { marker ->
            val icon = marker.options.icon?.bitmap ?: return@forEach
            val point = map.toScreen(marker.position)
            canvas.drawBitmap(icon, point.x - icon.width * marker.options.anchorU, point.y - icon.height * marker.options.anchorV, null)
        }
    }
}

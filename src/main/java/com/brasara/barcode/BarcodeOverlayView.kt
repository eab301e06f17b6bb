/*
 * Draws a filled, white-outlined dot at each point in marks and reports taps on them by index
 * through onMarkClick. Setting marks redraws at once, and an empty list draws nothing.
 */
package com.brasara.barcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

/**
 * 在各条码位置画圆点；点中圆点时回调其序号，点在别处不消费，交给下层的暂停层
 */
class BarcodeOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * At density 3.0 this is 42 px, which gives a 10.5 px stroke and an 84 px touch radius.
     */
    private val radius = 14 * resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4CAF50") }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = radius / 4
    }
    private var pressed = -1

    var marks: List<PointF> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    var onMarkClick: ((Int) -> Unit)? = null

    override fun onDraw(canvas: Canvas) {
        marks.forEach {
            canvas.drawCircle(it.x, it.y, radius, fill)
            canvas.drawCircle(it.x, it.y, radius, stroke)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The touch area is twice the drawn radius.
        val index = marks.indexOfFirst { hypot(it.x - event.x, it.y - event.y) <= radius * 2 }
        when (event.actionMasked) {
            // A down outside every mark sets pressed to -1, so the view declines the gesture and
            // its later events go elsewhere.
            MotionEvent.ACTION_DOWN -> pressed = index
            // A click needs its down and its up to land on the same mark.
            MotionEvent.ACTION_UP -> if (index != -1 && index == pressed) onMarkClick?.invoke(index)
        }
        return pressed != -1
    }
}

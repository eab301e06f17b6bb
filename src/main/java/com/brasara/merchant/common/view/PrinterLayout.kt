package com.brasara.merchant.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A layout that is drawn into a bitmap rather than shown, e.g. a QR code card to save.
 */
class PrinterLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Measures and lays the content out at its own size, then draws it.
     */
    val contentBitmap: Bitmap
        get() {
            val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            measure(unspecified, unspecified)
            layout(0, 0, measuredWidth, measuredHeight)
            return Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
        }
}

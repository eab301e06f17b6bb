/*
 * Draws a scanner overlay on top of a CameraPreview: a dimmed mask outside the preview's framing
 * rectangle, a thin white border, green corner marks and an optional bitmap scan line that bounces
 * up and down inside the frame. Assigning cameraPreview registers a listener whose previewSized
 * callback rebuilds the cached paths through refreshSizes and then restarts the animation through
 * setAnimator. setAnimator depends on the framing rectangle and scan-line bounds that refreshSizes
 * stores. onDraw only fills and strokes those cached paths, while the animator moves scanLineRectF
 * and asks for redraws of the frame area until the view is detached.
 */
package com.brasara.merchant.common.view.qr

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.journeyapps.barcodescanner.CameraPreview
import com.brasara.merchant.R

class QRFinderView(context: Context, attrs: AttributeSet) : View(context, attrs)
{
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Each assignment adds a new state listener; nothing here removes a listener added to an
     * earlier preview.
     */
    var cameraPreview: CameraPreview? = null
        set(value)
        {
            field = value
            value?.addStateListener(object: CameraPreview.StateListener {
                override fun cameraError(error: Exception) = Unit
                override fun cameraClosed() = Unit
                override fun previewStarted() = Unit
                override fun previewStopped() = Unit
                // The framing rectangle is only known once the preview is sized, so the paths are
                // rebuilt here and the animator is restarted from the new bounds before the
                // redraw.
                override fun previewSized()
                {
                    refreshSizes()
                    setAnimator()
                    invalidate()
                }
            })
        }

    private val maskPath = Path()
    private val framingPath = Path()
    private val sharpPath = Path()
    private val scanLineRectF = RectF()
    private var framingRect: Rect? = null

    private val maskColor: Int
    private val sharpSize: Float
    private val sharpWidth: Float
    private val scanDuration: Int
    /**
     * Null when no scan line resource is set, and then neither the line nor its animator is used.
     */
    private val scanLine: Bitmap?

    init
    {
        val array = context.obtainStyledAttributes(attrs, R.styleable.QRFinderView)
        // These defaults apply when the layout omits an attribute; getDimension returns the
        // default unchanged, so 20f and 4f are raw pixels.
        maskColor = array.getColor(R.styleable.QRFinderView_finder_mask_color, Color.argb(200, 0, 0, 0))
        sharpSize = array.getDimension(R.styleable.QRFinderView_finder_sharp_size, 20f)
        sharpWidth = array.getDimension(R.styleable.QRFinderView_finder_sharp_width, 4f)
        scanDuration = array.getInt(R.styleable.QRFinderView_finder_scan_duration, 2000)
        val resId = array.getResourceId(R.styleable.QRFinderView_finder_scan_line, -1)
        scanLine = if (resId != -1) BitmapFactory.decodeResource(resources, resId) else null
        array.recycle()
    }

    fun refreshSizes()
    {
        val cp = cameraPreview ?: return
        val fr = cp.framingRect
        val pfr = cp.previewFramingRect
        if (fr == null && pfr == null)
        {
            //cameraPreview is not ready yet
            return
        }
        framingRect = fr
        maskPath.reset()
        // The mask starts as the whole view and has the frame cut out of it, so filling it darkens
        // only the area outside the frame.
        maskPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        framingPath.reset()
        val l = fr!!.left.toFloat()
        val t = fr.top.toFloat()
        val r = fr.right.toFloat()
        val b = fr.bottom.toFloat()
        framingPath.addRect(l, t, r, b, Path.Direction.CW)
        maskPath.op(framingPath, Path.Op.DIFFERENCE)
        // A stroke is centred on its path, so moving the corner lines inward keeps most of the
        // thick stroke inside the frame; with the default width 4 the inset is 1 and the stroke
        // covers l-1 to l+3.
        val inset = sharpWidth / 2 - 1
        val left = l + inset
        val top = t + inset
        val right = r - inset
        val bottom = b - inset
        sharpPath.apply {
            // Each corner is an L of two sharpSize segments, drawn as a separate subpath with
            // moveTo, starting top-left and going clockwise.
            reset()
            moveTo(left, top + sharpSize)
            rLineTo(0f, -sharpSize)
            rLineTo(sharpSize, 0f)

            moveTo(right - sharpSize, top)
            rLineTo(sharpSize, 0f)
            rLineTo(0f, sharpSize)

            moveTo(right, bottom - sharpSize)
            rLineTo(0f, sharpSize)
            rLineTo(-sharpSize, 0f)

            moveTo(left + sharpSize, bottom)
            rLineTo(-sharpSize, 0f)
            rLineTo(0f, -sharpSize)
        }
        scanLine?.let {
            scanLineRectF.apply {
                this.left = left
                this.top = top
                this.right = right
                // The height keeps the bitmap's aspect ratio across the inset frame width: a
                // 400x20 bitmap in a 200-pixel-wide rect gets a height of 10.
                this.bottom = top + (width() / it.width*it.height)
            }
        }
    }

    private var animator: ValueAnimator? = null
    fun setAnimator()
    {
        // A preview sized again replaces the running animator, so the old one is stopped first.
        animator?.cancel()
        val fr = framingRect ?: return
        scanLine ?: return
        // The range runs from 0 to the frame height minus the line height, so the line's top moves
        // from the frame top until its bottom reaches the frame bottom, and REVERSE with INFINITE
        // makes it bounce back and forth.
        animator = ValueAnimator.ofFloat(0f, fr.height() - scanLineRectF.height()).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            duration = scanDuration.toLong()
            addUpdateListener {
                val rect = framingRect ?: return@addUpdateListener
                val value = it.animatedValue as Float
                // The offset is the gap between the wanted top, rect.top plus value, and the
                // current top, so the rect lands at an absolute position wherever it started; at
                // value 50 with the top 10 below the frame top, d is 40.
                val d = value - (scanLineRectF.top - rect.top)
                scanLineRectF.offset(0f, d)
                if (framingRect != null)
                {
                    // Only the frame area is invalidated, since the rest of the overlay does not
                    // change from frame to frame.
                    this@QRFinderView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom)
                }
            }
            start()
        }
    }

    override fun onDetachedFromWindow()
    {
        // The animator repeats forever, so it is stopped here to end its updates once the view
        // leaves the window.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas)
    {
        paint.apply {
            //draw mask
            color = maskColor
            style = Paint.Style.FILL
            // Colour and style are set again before each path because one paint object is shared
            // by all three path draws.
            canvas.drawPath(maskPath, this)
            //draw border
            style = Paint.Style.STROKE
            color = 0xFFFFFFFF.toInt()
            strokeWidth = 1f
            canvas.drawPath(framingPath, this)
            //draw sharps
            color = 0xFF00FF00.toInt()
            strokeWidth = sharpWidth
            canvas.drawPath(sharpPath, this)
            //draw scan line
            scanLine?.let { canvas.drawBitmap(it, null, scanLineRectF, null) }
        }
    }
}

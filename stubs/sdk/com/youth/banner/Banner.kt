/*
 * Stand-in for the Banner 1.4 library (not served): shows the given images one at a time through its ImageLoader,
 * turns to the next every delay while playing, and reports a tap with the shown image's position.
 */
package com.youth.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    private var loader: ImageLoader? = null
    private var images: List<Any?> = emptyList()
    private var delayTime = 2000L
    private var listener: OnBannerListener? = null

    var currentItem = 0
        private set

    private val turn = object : Runnable {
        override fun run() {
            if (images.size > 1) show((currentItem + 1) % images.size)
            handler.postDelayed(this, delayTime)
        }
    }

    fun setImageLoader(loader: ImageLoader) = apply { this.loader = loader }

    fun setDelayTime(delayTime: Int) = apply { this.delayTime = delayTime.toLong() }

    fun setImages(images: List<Any?>?) = apply { this.images = images.orEmpty() }

    fun setOnBannerListener(listener: OnBannerListener) = apply { this.listener = listener }

    /**
     * Builds one view per image through the loader and shows the first.
     */
    fun start(): Banner {
        removeAllViews()
        images.forEachIndexed { index, path ->
            val view = loader!!.createImageView(context)
            loader!!.displayImage(context, path, view)
            view.setOnClickListener { listener?.onBannerClick(index) }
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        show(0)
        startAutoPlay()
        return this
    }

    fun update(images: List<Any?>?) {
        setImages(images)
        start()
    }

    fun startAutoPlay() {
        handler.removeCallbacks(turn)
        handler.postDelayed(turn, delayTime)
    }

    fun stopAutoPlay() {
        handler.removeCallbacks(turn)
    }

    private fun show(position: Int) {
        currentItem = position
        for (i in 0 until childCount) getChildAt(i).visibility = if (i == position) View.VISIBLE else View.GONE
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(turn)
        super.onDetachedFromWindow()
    }
}

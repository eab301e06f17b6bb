/*
 * Stand-in for the Banner 1.4 library (not served): how a banner makes and fills the view of one image.
 */
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context?, path: Any?, imageView: ImageView?)

    open fun createImageView(context: Context): ImageView = ImageView(context)
}

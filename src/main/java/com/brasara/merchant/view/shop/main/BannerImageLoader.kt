/*
 * Plugs Fresco into the banner library: each page is a SimpleDraweeView, and displayImage loads
 * the given path into it as a URI.
 */
package com.brasara.merchant.view.shop.main

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // The path must be a String, since any other type fails this cast.
        val uri = Uri.parse(path as String)
        imageView?.setImageURI(uri)
    }

    override fun createImageView(context: Context): ImageView {
        val image = SimpleDraweeView(context)
        image.scaleType = ImageView.ScaleType.CENTER_INSIDE
        return image
    }
}

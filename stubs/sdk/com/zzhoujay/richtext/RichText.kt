/*
 * Stand-in for the RichText library (not served): renders an HTML string into a TextView with the platform's
 * HTML parser; images are kept under the cache directory it is given.
 */
package com.zzhoujay.richtext

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import java.io.File

class RichText private constructor(private val html: String) {

    fun into(textView: TextView): RichText {
        textView.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    companion object {
        var cacheDir: File? = null
            private set

        @JvmStatic
        fun initCacheDir(context: Context) {
            cacheDir = File(context.cacheDir, "richText").apply { mkdirs() }
        }

        @JvmStatic
        fun from(html: String) = RichText(html)
    }
}

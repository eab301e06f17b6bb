/*
 * Builds styled text in which chosen pieces are clickable links, each opening its URL through
 * CustomScheme. The link calls return the builder so they can be chained, and spannableBuilder
 * wraps this in a lambda for building.
 */
package com.brasara.merchant.common

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import rx.android.common.toUri

class SpannableBuilder(val context: Context) : SpannableStringBuilder() {
    /**
     * Lazy, so the handler is only created when a link is first clicked.
     */
    private val customScheme: CustomScheme by lazy {
        CustomScheme(context)
    }

    /**
     * The span covers the whole of the given text and is exclusive at both ends, so text appended
     * later does not inherit the link.
     */
    fun link(text: String, color: Int, url: String): SpannableBuilder {
        val span = SpannableString(text)
        span.setSpan(LinkClick(url, color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append(span)
        return this
    }

    /**
     * An inner class, so that it can reach the outer context and the shared customScheme.
     */
    inner class LinkClick(private val url: String, private val color: Int)  : ClickableSpan() {
        override fun onClick(widget: View) {
            // Cancels pending input events such as a long press, so the view doesn't also handle
            // this tap.
            widget.cancelPendingInputEvents()
            customScheme.exec(url.toUri())
        }

        override fun updateDrawState(ds: TextPaint) {
            // The color is a resource id resolved at draw time. Because super isn't called, the
            // span doesn't apply ClickableSpan's default underline.
            ds.color = context.resources.getColor(color)
        }
    }
}

fun spannableBuilder(context: Context, builder: SpannableBuilder.() -> Unit): SpannableBuilder {
    val spannableBuilder = SpannableBuilder(context)
    spannableBuilder.builder()
    return spannableBuilder
}

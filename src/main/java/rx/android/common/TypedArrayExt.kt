/*
 * Runs a block on a styled-attribute TypedArray and then recycles it.
 */
package rx.android.common

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

inline fun Context.obtainStyledAttributes(
        set: AttributeSet?,
        attrs: IntArray,
        block: TypedArray.() -> Unit
) = obtainStyledAttributes(set, attrs).use(block)

inline fun Context.obtainStyledAttributes(
        resId: Int,
        attrs: IntArray,
        block: TypedArray.() -> Unit
) = obtainStyledAttributes(resId, attrs).use(block)

/**
 * Because recycle follows the block, the array must not be kept or read after block returns.
 */
inline fun TypedArray.use(block: TypedArray.() -> Unit) {
    block()
    recycle()
}

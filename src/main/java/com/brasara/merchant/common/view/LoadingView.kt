/*
 * Adds RxJava operators that show a spinner overlay while an Observable runs and hide it when the
 * stream is disposed, fails or completes. loading covers a whole ConstraintLayout. loadingView and
 * loadingButton cover a single view by adding a sibling with copied constraints to its
 * ConstraintLayout parent. Each overlay is inflated once and cached in a view tag under
 * loading_view_tag_id, and after that it is only shown or hidden, so repeated calls reuse it.
 */
package com.brasara.merchant.common.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brasara.merchant.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.common.hide
import rx.android.common.show

fun <T> Observable<T>.loading(layout: ConstraintLayout, mask: Boolean = false): Observable<T> {
    // doOnLifecycle hides the overlay only on dispose. doOnError and doOnComplete cover streams
    // that end on their own, and the observeOn calls keep those hooks on the main thread, where
    // views may be changed.
    return this.observeOn(AndroidSchedulers.mainThread()).doOnLifecycle({
        createLoading(layout, mask)
    }, {
        hideLoading(layout)
    }).observeOn(AndroidSchedulers.mainThread()).doOnError {
        hideLoading(layout)
    }.observeOn(AndroidSchedulers.mainThread()).doOnComplete {
        hideLoading(layout)
    }
}

private fun createLoading(group: ViewGroup, mask: Boolean = false) {
    var view = group.getTag(R.id.loading_view_tag_id) as View?
    if (view == null) {
        view = LayoutInflater.from(group.context).inflate(R.layout.view_loading, group, false)
        if (mask)
            // An alpha of 90 out of 255 dims the content behind the spinner.
            view.setBackgroundColor(Color.argb(90, 0, 0, 0))
        // Maximum elevation keeps the overlay drawn above the other children, whatever order they
        // were added in.
        view.z = Float.MAX_VALUE
        // An empty click listener consumes taps, so controls underneath cannot be used while
        // loading.
        view.setOnClickListener {}
        group.addView(view)
        group.setTag(R.id.loading_view_tag_id, view)
    }
    view!!.show()
}

private fun hideLoading(group: ViewGroup) {
    val view = group.getTag(R.id.loading_view_tag_id) as View?
    view?.hide()
}

fun <T> Observable<T>.loadingButton(view: TextView): Observable<T> {
    return loadingView(view)
}

fun <T> Observable<T>.loadingView(view: View, block: ((loading: Boolean) -> Unit)? = null): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread()).doOnLifecycle({
        createLoadingView(view)
        // block receives true when the subscription starts, and false on dispose, error or
        // completion.
        block?.invoke(true)
    }, {
        hideLoadingView(view)
        block?.invoke(false)
    }).observeOn(AndroidSchedulers.mainThread()).doOnError {
        hideLoadingView(view)
        block?.invoke(false)
    }.observeOn(AndroidSchedulers.mainThread()).doOnComplete {
        hideLoadingView(view)
        block?.invoke(false)
    }
}

private fun createLoadingView(view: View) {
    var loadingView = view.getTag(R.id.loading_view_tag_id) as View?
    if (loadingView == null) {
        val lp =
            view.layoutParams as? ConstraintLayout.LayoutParams ?: throw IllegalAccessException("LoadingView is only support ConstraintLayout")
        val parentView = view.parent as ConstraintLayout
        val loadingLp = lp.newLayoutParams()
        // Passing the parent without attaching it inflates with that parent's layout type. The
        // params are replaced on the next line.
        loadingView = LayoutInflater.from(view.context).inflate(R.layout.view_loading, parentView, false)
        loadingView.layoutParams = loadingLp
        loadingView.setOnClickListener {}
        parentView.addView(loadingView)
        // The tag is stored on the target view, not on the parent, so each view in a layout gets
        // its own overlay.
        view.setTag(R.id.loading_view_tag_id, loadingView)
    }
    loadingView!!.show()
}

private fun hideLoadingView(view: View) {
    val loadingView = view.getTag(R.id.loading_view_tag_id) as View?
    loadingView?.hide()
}

// Copies size, constraints and margins so the loading view covers the same area as the original view
private fun ConstraintLayout.LayoutParams.newLayoutParams(): ConstraintLayout.LayoutParams {
    // Width and height are copied as given, so a 0dp match-constraint view yields an overlay
    // stretched between the same anchors.
    return ConstraintLayout.LayoutParams(this.width, this.height).also { lp ->
        lp.leftToLeft = this.leftToLeft
        lp.leftToRight = this.leftToRight
        lp.rightToLeft = this.rightToLeft
        lp.rightToRight = this.rightToRight
        lp.topToTop = this.topToTop
        lp.topToBottom = this.topToBottom
        lp.bottomToTop = this.bottomToTop
        lp.bottomToBottom = this.bottomToBottom
        lp.baselineToBaseline = this.baselineToBaseline
        lp.circleConstraint = this.circleConstraint
        lp.circleRadius = this.circleRadius
        lp.circleAngle = this.circleAngle
        lp.startToEnd = this.startToEnd
        lp.startToStart = this.startToStart
        lp.endToStart = this.endToStart
        lp.endToEnd = this.endToEnd
        lp.goneLeftMargin = this.goneLeftMargin
        lp.goneTopMargin = this.goneTopMargin
        lp.goneRightMargin = this.goneRightMargin
        lp.goneBottomMargin = this.goneBottomMargin
        lp.goneStartMargin = this.goneStartMargin
        lp.goneEndMargin = this.goneEndMargin
        lp.marginStart = this.marginStart
        lp.topMargin = this.topMargin
        lp.marginEnd = this.marginEnd
        lp.bottomMargin = this.bottomMargin
    }
}

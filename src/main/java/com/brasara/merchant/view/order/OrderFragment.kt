/*
 * A web fragment that reloads itself when shown again if its hosting activity reports a new order.
 * It resets the host's read time when its view is created and on every visibility change.
 */
package com.brasara.merchant.view.order

import android.os.Bundle
import android.view.View
import com.brasara.merchant.view.web.WebFragment
import rx.android.common.lifecycleActivity

class OrderFragment: WebFragment() {

    private fun getSupportNewOrder(): SupportNewOrder? =
        lifecycleActivity as? SupportNewOrder


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSupportNewOrder()?.resetReadTime()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getSupportNewOrder()?.let {
                if (it.hasNewOrder) {
                    reload()
                }
            }
        }
        // This runs after the hasNewOrder check and on both hide and show, so the check sees the
        // state from before this reset.
        getSupportNewOrder()?.resetReadTime()

    }

}

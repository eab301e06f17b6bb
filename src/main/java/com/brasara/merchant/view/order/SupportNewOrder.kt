/*
 * Host contract that lets order pages check for new orders and reset the read time.
 */
package com.brasara.merchant.view.order

/**
 * 可以发现新订单
 */
interface SupportNewOrder {

    var hasNewOrder: Boolean

    fun resetReadTime()


}

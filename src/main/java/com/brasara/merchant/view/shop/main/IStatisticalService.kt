/*
 * Declares a source of amount and order statistics for one shop, exposed as Observables, with
 * calls to start, cancel and check whether it is running.
 */
package com.brasara.merchant.view.shop.main

import com.brasara.merchant.pojo.AmountStatistical
import com.brasara.merchant.pojo.OrderStatistical
import com.brasara.merchant.pojo.StoreInfo
import io.reactivex.Observable

interface IStatisticalService {
    fun start()
    var shop: StoreInfo?
    fun cancel()
    fun isRunning(): Boolean
    val amount: Observable<AmountStatistical>
    val order: Observable<OrderStatistical>
}

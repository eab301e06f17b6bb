package com.brasara.merchant

/**
 * Build settings the code reads; intervals are in seconds.
 */
object BuildConfig {
    // 新订单轮询间隔
    const val ORDER_STATUS_INTERVAL = 30L

    // 店铺统计轮询间隔
    const val STATISTICAL_INTERVAL = 60L
}

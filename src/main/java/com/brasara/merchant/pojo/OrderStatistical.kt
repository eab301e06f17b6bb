package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

/**
 * 订单统计信息
 */
data class OrderStatistical(
    @field:SerializedName("OnHandOrderCount") val pending: Int?,//待处理订单数
    @field:SerializedName("TodayHandledOrderCount") val completed: Int?//已处理订单数
)

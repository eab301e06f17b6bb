/*
 * Reply flag telling whether any new order is waiting.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class HaveNewOrder(
    @field:SerializedName("HaveNewOrder") val haveNewOrder: Boolean = false //是否存在新订单
)

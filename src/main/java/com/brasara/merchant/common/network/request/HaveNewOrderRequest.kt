/*
 * Gson request body that sends the last read time as NewOrderTimestamp.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class HaveNewOrderRequest (
    @SerializedName("NewOrderTimestamp") val lastReadTime: Long
)

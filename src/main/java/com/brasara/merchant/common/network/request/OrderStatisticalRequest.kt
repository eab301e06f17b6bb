/*
 * Without @SerializedName, Gson uses the property name StoreId as the key.
 */
package com.brasara.merchant.common.network.request

data class OrderStatisticalRequest (
    val StoreId: String
)

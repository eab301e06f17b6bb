/*
 * Gson request body that names the store under the StoreId key.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class GetStoreInfo(
    @SerializedName("StoreId") val storeId: String
)

/*
 * Gson registration request body. Its Kotlin names differ from the JSON keys, so name is sent as
 * LinkMan and areaId as AreaCode.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class Register (
    @SerializedName("LinkMan") val name: String,
    @SerializedName("Mobile") val mobile: String,
    @SerializedName("Password") val password: String,
    @SerializedName("MerchantName") val merchantName: String,
    @SerializedName("AreaCode") val areaId: String,
    @SerializedName("Street") val street: String
)

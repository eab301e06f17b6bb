/*
 * Gson request body pairing a mobile number with its verification code.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class CheckRegisterMobile(
    @SerializedName("Mobile") val mobile: String,
    @SerializedName("VCode") val code: String
)

/*
 * Gson password-reset request body carrying the mobile, the password and VerifyCode.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class ResetPassword(
    @SerializedName("Mobile") val mobile: String,
    @SerializedName("Password") val password: String,
    @SerializedName("VerifyCode") val verifyCode: String
)

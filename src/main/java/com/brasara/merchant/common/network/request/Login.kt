/*
 * Gson login request body with AccountId and Password JSON fields.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("AccountId") val account: String,
    @SerializedName("Password") val password: String
)

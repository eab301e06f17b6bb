/*
 * Carries the login session data that Gson maps from JSON, including both tokens and an expiry.
 * expireTime, nextUrl, isOpenRegister and token are vars, so they can be changed in place.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class UserToken(
    @SerializedName("UserId")
    val userId: String,
    @SerializedName("UserName")
    val userName: String,
    @SerializedName("UserFaceImgUrl")
    val userAvatar: String?,
    @SerializedName("MobilePhone")
    val phone: String,
    @SerializedName("ExpireTime")
    var expireTime: Long,
    @SerializedName("NextUrl")
    var nextUrl: String?,
    @SerializedName("IsOpenRegister")
    var isOpenRegister: Boolean = true,
    @SerializedName("Token")
    var token: String,
    @SerializedName("MToken")
    val mToken: String
) {
    /**
     * Compares against System.currentTimeMillis(), so expireTime is read as epoch milliseconds; an
     * expireTime equal to the current time already counts as invalid.
     */
    val isValid: Boolean
        get() = expireTime > System.currentTimeMillis()
}

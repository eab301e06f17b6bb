/*
 * Token response that Gson fills from snake_case JSON keys, plus a locally computed expiry moment
 * that resetExpiresTime sets after parsing.
 */
package com.syrazo.network

import com.google.gson.annotations.SerializedName

data class AccessToken(

    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Long,
    @SerializedName("extra_Info")
    val extraInfo: String,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    val scope: String,
    @SerializedName("token_type")
    val tokenType: String
) {
    /**
     * Null until resetExpiresTime runs; null counts as 0 in isExpires, so a fresh token reads as
     * expired.
     */
    var expiresTime: Long? = null

    val isExpires: Boolean
        get() = System.currentTimeMillis() > (expiresTime ?: 0L)

    // Expiry moment in milliseconds, 30 seconds before expiresIn runs out
    fun resetExpiresTime() {
        // For example, expiresIn 3600 gives now plus 3,570,000 ms.
        expiresTime = System.currentTimeMillis() + (expiresIn - 30) * 1000
    }
}

/*
 * Response envelope from the server: error code, message, error flag and the parsed AppVersion
 * record.
 */
package cn.com.syrazo.appupdate.http

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("ErrCode") val code: String?,
    @SerializedName("ErrMsg") val message: String?,
    @SerializedName("IsError") val isError: Boolean,
    @SerializedName("AppVersion") val appVersion: AppVersionResult
)

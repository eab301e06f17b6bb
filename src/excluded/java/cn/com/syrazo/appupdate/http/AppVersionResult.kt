/*
 * Version record returned by the server. Gson maps the capitalized JSON keys to these fields, and
 * only the two description fields are declared nullable.
 */
package cn.com.syrazo.appupdate.http

import com.google.gson.annotations.SerializedName

data class AppVersionResult(
    @SerializedName("AppDescription")
    val description: String?,
    @SerializedName("AppKey")
    val key: String,
    @SerializedName("AppName")
    val name: String,
    @SerializedName("IsAutoUpgrade")
    val autoUpgrade: Int,
    @SerializedName("Link")
    val link: String,
    @SerializedName("Version")
    val version: String,
    @SerializedName("VersionDescription")
    val versionDescription: String?
)

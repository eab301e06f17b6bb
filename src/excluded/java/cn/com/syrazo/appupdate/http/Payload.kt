/*
 * Common request envelope serialized by Gson. Method and Format are fixed at construction, while
 * Client.sign fills AppKey and Sign.
 */
package cn.com.syrazo.appupdate.http

import com.google.gson.annotations.SerializedName

open class Payload(
    @field:SerializedName("Method")
    val method: String
) {
    @SerializedName("Format")
    val format = "JSON"

    @SerializedName("AppKey")
    var appKey: String? = null

    @SerializedName("Sign")
    var sign: String? = null
}

/*
 * Request for the latest app version; its Body field is serialized and signed along with the base
 * fields.
 */
package cn.com.syrazo.appupdate.http

import com.google.gson.annotations.SerializedName

class GetVersionPayload(@field:SerializedName("Body") val body: String) :
    Payload("Syrazo.Platform.App.Contract.IAppVersionService.GetLatestVersion")

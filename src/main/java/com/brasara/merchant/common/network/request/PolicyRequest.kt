/*
 * Carries an optional SysNo, Module and Platform as a Gson request body. It also implements
 * Parcelable so it can pass through a Parcel.
 */
package com.brasara.merchant.common.network.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PolicyRequest(
    @SerializedName("SysNo") val id: Long?,
    @SerializedName("Module") val module: String?,
    @SerializedName("Platform") val platform: Int?
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them. readValue with as? keeps a
     * null Long or Int as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used rather than writeLong so that a null id survives the round trip.
        parcel.writeValue(id)
        parcel.writeString(module)
        parcel.writeValue(platform)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PolicyRequest> {
        override fun createFromParcel(parcel: Parcel): PolicyRequest {
            return PolicyRequest(parcel)
        }

        override fun newArray(size: Int): Array<PolicyRequest?> {
            return arrayOfNulls(size)
        }
    }
}

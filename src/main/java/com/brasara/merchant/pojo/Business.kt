/*
 * Business category tree that Gson fills from JSON and that Android passes between components as a
 * Parcelable, with children nested recursively.
 */
package com.brasara.merchant.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Business(
    @field:SerializedName("BusinessCode") val code: String,
    @field:SerializedName("BusinessName") val name: String,
    @field:SerializedName("BusinessRemark") val remark: String?,
    @field:SerializedName("ChildrenBusiness") val children: List<Business>?
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them, and the children list is
     * rebuilt through CREATOR; a null code or name makes the !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.createTypedArrayList(CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(remark)
        parcel.writeTypedList(children)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to unparcel it.
     */
    companion object CREATOR : Parcelable.Creator<Business> {
        override fun createFromParcel(parcel: Parcel) = Business(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Business>(size)
    }
}

/*
 * Represents a store record that Gson fills from the JSON keys named in the annotations, and that
 * can be passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same nine strings in the same order. CREATOR rebuilds a Store from
 * a Parcel through that constructor.
 */
package com.brasara.merchant.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Store(
    @SerializedName("StoreId")
    val id: String,
    @SerializedName("StoreName")
    val name: String,
    @SerializedName("StorePicUrl")
    val image: String?,
    @SerializedName("Address")
    val address: String?,
    @SerializedName("AreaCode")
    val areaCode: String,
    @SerializedName("ContactName")
    val contactName: String?,
    @SerializedName("Contact")
    val contactWay: String?,
    @SerializedName("FullAddress")
    val completeAddress: String?,
    @SerializedName("MerchantErpCode")
    val erpCode: String?
) : Parcelable {
    /**
     * Reads the values in the order writeToParcel writes them. Because id, name and areaCode use
     * !!, a null read for any of them throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Any field that is added or moved here needs the same change in the Parcel constructor, or
     * later values shift into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(address)
        parcel.writeString(areaCode)
        parcel.writeString(contactName)
        parcel.writeString(contactWay)
        parcel.writeString(completeAddress)
        parcel.writeString(erpCode)
    }

    /**
     * Returning 0 reports that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Store> {
        override fun createFromParcel(parcel: Parcel): Store {
            return Store(parcel)
        }

        /**
         * Returns a size-length array in which every slot is null.
         */
        override fun newArray(size: Int): Array<Store?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Gson model of an ad record. Each SerializedName ties a capitalised JSON key to a property, so
 * renaming a property leaves parsing unchanged, while editing an annotation string does not.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves its property null. Prices are
 * Double and times stay unparsed strings. Most fields are val, but several, such as endTime and
 * status, are var and can be changed after parsing.
 */
data class Ad(
    @SerializedName("IsDelete")
    val isDelete: Int?,
    @SerializedName("PrOriginalPrice")
    val prOriginalPrice: Double?,
    @SerializedName("PrSalePrice")
    val prSalePrice: Double?,
    @SerializedName("PromotionType")
    val promotionType: Int?,
    @SerializedName("HrefSysNo")
    var hrefSysNo: String?,
    @SerializedName("HrefType")
    var HrefType: String?,
    @SerializedName("AdType")
    var AdType: Int?,
    @SerializedName("EndTime")
    var endTime: String?,
    @SerializedName("StartTime")
    val startTime: String?,
    @SerializedName("PrSalesVolume")
    var prSalesVolume: Int?,
    @SerializedName("Status")
    var status: Int?,
    @SerializedName("OpenType")
    var openType: Int?,
    @SerializedName("AdCode")
    val adCode: Int?,
    @SerializedName("SortNum")
    val sortNum: Int?,
    @SerializedName("AdHref")
    val adHref: String?,
    @SerializedName("ImgPath")
    val imgPath: String?,
    @SerializedName("AdName")
    val adName: String?,
    @SerializedName("AreaCode")
    val areaCode: Int?,
    @SerializedName("AdSysNo")
    val adSysNo: Int?,
    @SerializedName("SysNo")
    val sysNo: String?,
    @SerializedName("AddTime")
    val addTime: String?,
    @SerializedName("PutOnAreaCode")
    val putOnAreaCode: String?
)

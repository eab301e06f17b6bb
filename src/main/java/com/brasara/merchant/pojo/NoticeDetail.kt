/*
 * Notice body filled by Gson; any field is null when the JSON leaves it out.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class NoticeDetail(
    @field:SerializedName("Author") val author: String?,
    @field:SerializedName("Context") val content: String?,
    @field:SerializedName("ShowData") val time:String?,
    @field:SerializedName("Title") val title: String?
)

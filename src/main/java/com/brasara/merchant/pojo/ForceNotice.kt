package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

/**
 * 强制公告
 */
data class ForceNotice(
    @field:SerializedName("NoticeId") val id: String?
)

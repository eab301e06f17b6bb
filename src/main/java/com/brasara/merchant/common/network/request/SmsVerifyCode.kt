/*
 * Request body for asking an SMS code, serialized by Gson under the capitalized JSON keys shown.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class SmsVerifyCode(
    // 图形验证码
    @SerializedName("ImageVerifyCode")
    val imageVerifyCode: String,
    // 手机号码
    @SerializedName("Mobile")
    val mobile: String,
    // 服务类型
    @SerializedName("ServiceCategory")
    val serviceCategory: Int
)

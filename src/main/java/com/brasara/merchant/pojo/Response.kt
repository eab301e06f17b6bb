/*
 * Generic Gson envelope for API replies; alternate names let it read two key styles, so either
 * ErrorCode or resCode fills code.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class Response<T>(
    @field:SerializedName(value = "Data", alternate = ["data"]) val data: T?,
    @field:SerializedName(value = "ErrorCode", alternate = ["resCode"]) val code: String?,
    @field:SerializedName(value = "ErrorDetail", alternate = ["resExtMsg"]) val detail: String?,
    @field:SerializedName(value = "Message", alternate = ["resMsg"]) val message: String?,
    @field:SerializedName(value = "Status", alternate = ["isSuccess"]) val status: Boolean
)

/*
 * Policy text record keyed by a numeric system id and a module name.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class Policy(
    @field:SerializedName("SysNo") val id: Long,
    @field:SerializedName("Module") val module: String,
    @field:SerializedName("Content") val content: String
)

/*
 * Body of OutworkerApi.outworkerConfig; userId goes under the JSON key userId.
 */
package com.brasara.merchant.common.network.request

import com.google.gson.annotations.SerializedName

data class OutworkerConfigRequest(
    @SerializedName("userId") val userId: String
)

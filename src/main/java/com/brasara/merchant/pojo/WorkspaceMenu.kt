/*
 * Gson maps the MenuId, MenuName, MenuUrl, MenuIconUrl and RoleKey JSON keys onto these fields;
 * only url is nullable.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class WorkspaceMenu(@SerializedName("MenuId") val id: String, @SerializedName("MenuName") val name: String, @SerializedName("MenuUrl") val url: String?, @SerializedName("MenuIconUrl") val icoUrl: String,
                         @SerializedName("RoleKey") val roleKey: List<Int>)

/*
 * Holds a user's profile within one store as Gson maps it from JSON. It nests the full Store, the
 * role's menu list, the optional open businesses, and amount and order-count summaries. The
 * amounts are nullable strings and the counts are nullable Ints.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class StoreInfo(
    @SerializedName("UserId")
    val userId: String,
    @SerializedName("UserName")
    val userName: String,
    @SerializedName("MobilePhone")
    val phone: String,
    @SerializedName("RoleInStore")
    val role: Int,
    @SerializedName("RoleInStoreName")
    val roleName: String,
    @SerializedName("RoleMenu")
    val menus: List<WorkspaceMenu>,
    @SerializedName("UserFaceImgUrl")
    val avatar: String?,
    @SerializedName("OpenningBusiness")
    val businesses: List<Business>?,
    @SerializedName("Store")
    val store: Store,
    @SerializedName("RepairIncomeAmount")
    val repairIncomeAmount: String?,
    @SerializedName("CashWithdrawalAmount")
    val cashWithdrawalAmount: String?,
    @SerializedName("TodayHandledOrderCount")
    val completedOrder: Int?,
    @SerializedName("OnHandOrderCount")
    val pendingOrder: Int?

) {
    /**
     * Computed from role on each read; only the code 200 gives true, so 100, for example, gives
     * false.
     */
    val isAdmin: Boolean
        get() = role == 200
}

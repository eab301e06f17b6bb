/*
 * Gson model of two amounts, kept as strings under JSON keys that differ from the property names.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class AmountStatistical(
    @SerializedName("RepairIncomeAmount")
    val earning: String?,
    @SerializedName("CashWithdrawalAmount")
    val cashWithdrawal: String?
)

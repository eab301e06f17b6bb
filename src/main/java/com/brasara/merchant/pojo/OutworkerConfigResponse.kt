/*
 * Turns the server's field-worker settings into an OutworkerConfig. It returns null for users who
 * are not field workers, and also when the cycle or time text cannot be parsed.
 */
package com.brasara.merchant.pojo

import com.google.gson.annotations.SerializedName

data class OutworkerConfigResponse(
    @SerializedName("cycleDays")
    val cycle: String?, //周期[逗号分隔多个周期：0周日~6]
    @SerializedName("locationTimespan")
    val time: String?, //时间[eg:8:00 - 20:00]
    @SerializedName("isLocationUser")
    val isOutworker: Boolean //是否为外勤人员
){
    fun toOutworkerConfig(): OutworkerConfig? {
        if (!isOutworker)
            return null
        var outworkerConfig: OutworkerConfig? = null
        // A null cycle or time, a missing '-' or a non-numeric hour throws here, and the result
        // stays null.
        try {
            // Entries that are not integers after trimming are dropped, so "1, 2,x" gives [1, 2].
            val days =
                cycle!!.split(",").mapNotNull { it.trim().toIntOrNull() }.toTypedArray()
            // For "8:00 - 20:00", splitting on '-' and then ':' keeps only the hours 8 and 20, and
            // the minutes are ignored.
            val times = time!!.split("-")
            val start = times[0].split(":")[0].trim().toInt() //8
            val end = times[1].split(":")[0].trim().toInt() //20
            outworkerConfig = OutworkerConfig(start, end, days)
        } catch (e: Exception) {

        }
        //拉活配置
        return outworkerConfig
    }
}

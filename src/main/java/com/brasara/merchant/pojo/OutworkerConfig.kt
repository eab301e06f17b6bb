/*
 * Holds an hour window and a set of weekdays, and checks whether the current local time falls
 * inside both. Equality and hashing compare the day arrays by content, so two configs with the
 * same values are equal.
 */
package com.brasara.merchant.pojo

import java.io.Serializable
import java.util.Calendar

/**
 *@description 拉活配置
 */
data class OutworkerConfig(
    val start: Int,
    val end: Int,
    val days: Array<Int>
) : Serializable {
    //判断是否需要在外拉活
    fun isInTime(): Boolean {
        //当前时间
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 for Sunday through 6.
        // The end hour is exclusive: with start 8 and end 20, 8:00 through 19:59 match.
        val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        //是否在时段内
        val inTime = start <= hour && end > hour
        //是否在星期内
        return inTime&&dayOfWeek in days
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OutworkerConfig

        if (start != other.start) return false
        if (end != other.end) return false
        if (!days.contentDeepEquals(other.days)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = start
        result = 31 * result + end
        result = 31 * result + days.contentDeepHashCode()
        return result
    }
}

/*
 * Compares dotted version strings part by part as integers.
 */
package cn.com.syrazo.appupdate.util

import kotlin.math.max

/**
 * 版本比较
 */
object VersionCompare {

    /**
     * Returns the difference of the first unequal parts, not just -1, 0 or 1. For example, "v1.2"
     * against "1.2.1" pads to [1,2,0] and [1,2,1] and returns -1, while "1.5" against "1.2"
     * returns 3.
     */
    fun compare(v1: String, v2: String): Int {
        var v1Parts: Array<Int> = mapperVersion(v1)
        var v2Parts: Array<Int> = mapperVersion(v2)
        val maxLength = max(v1Parts.size, v2Parts.size)

        v1Parts = fill(v1Parts, maxLength)
        v2Parts = fill(v2Parts, maxLength)

        var i = 0
        var r = 0
        if (maxLength > 0)
            do {
                val j = i++
                r = v1Parts[j] - v2Parts[j]
            } while (r == 0 && i < maxLength)
        return r
    }

    private fun mapperVersion(version: String): Array<Int> {
        // Any non-numeric part, such as "1.0-beta", throws NumberFormatException.
        return version.lowercase().replace("v", "").split(".").map { it.toInt() }.toTypedArray()
    }

    private fun fill(array: Array<Int>, length: Int): Array<Int> {
        if (array.size == length) return array
        val list = array.toMutableList()
        val addSize = length - array.size
        for (i in 0 until addSize) {
            list.add(0)
        }
        return list.toTypedArray()
    }
}

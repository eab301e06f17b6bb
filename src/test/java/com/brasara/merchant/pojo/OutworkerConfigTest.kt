/*
 * Unit tests for OutworkerConfig.isInTime and for turning an OutworkerConfigResponse into an
 * OutworkerConfig; no Android runner is needed.
 */
package com.brasara.merchant.pojo

import com.brasara.merchant.atLocalHour
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OutworkerConfigTest {

    @Test
    fun inTimeRunsFromTheStartHourUpToButNotIncludingTheEndHourOnTheConfiguredDays() = atLocalHour(12) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so today is 0 to 6, and otherDay wraps 6 back to
        // 0.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        val otherDay = (today + 1) % 7
        // At 12:00 the window 12-13 includes the hour. The window 13-20 has not started, and 8-12
        // has already ended because the end hour is excluded.
        assertTrue(OutworkerConfig(12, 13, arrayOf(today)).isInTime())
        assertTrue(OutworkerConfig(8, 20, arrayOf(otherDay, today)).isInTime())
        assertFalse(OutworkerConfig(13, 20, arrayOf(today)).isInTime())
        assertFalse(OutworkerConfig(8, 12, arrayOf(today)).isInTime())
        assertFalse(OutworkerConfig(8, 20, arrayOf(otherDay)).isInTime())
    }

    @Test
    fun theServersConfigParsesIntoWholeHoursAndDaysAndOnlyForFieldWorkers() {
        assertEquals(OutworkerConfig(8, 20, arrayOf(0, 1, 2, 3, 4, 5, 6)),
            OutworkerConfigResponse("0,1,2,3,4,5,6", "8:00-20:00", true).toOutworkerConfig())
        // minutes are dropped and a day that is no number is left out
        assertEquals(OutworkerConfig(9, 18, arrayOf(1, 5)), OutworkerConfigResponse("1,x,5", "9:30-18:45", true).toOutworkerConfig())
        // the documented form, with spaces around the dash and after the commas
        assertEquals(OutworkerConfig(8, 20, arrayOf(1, 2)), OutworkerConfigResponse("1, 2", "8:00 - 20:00", true).toOutworkerConfig())
        // A null result comes from a false flag, from null days, or from hours that have no
        // dash-separated end.
        assertNull(OutworkerConfigResponse("1,2,3", "8:00-20:00", false).toOutworkerConfig())
        assertNull(OutworkerConfigResponse(null, "8:00-20:00", true).toOutworkerConfig())
        assertNull(OutworkerConfigResponse("1,2,3", "8:00", true).toOutworkerConfig())
    }
}

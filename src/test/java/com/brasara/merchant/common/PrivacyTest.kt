/*
 * Checks masking with false: a name keeps its first character and each remaining character becomes
 * an asterisk, and a phone keeps its first three digits and, if long enough, its last four around
 * four asterisks. With true, the text comes back unchanged.
 */
package com.brasara.merchant.common

import org.junit.Assert.assertEquals
import org.junit.Test

class PrivacyTest {

    @Test
    fun namesKeepTheirFirstCharacterAndPhonesTheirFirstThreeAndLastFourDigits() {
        assertEquals("张**", "张建国".namePrivacyDisplay(false))
        assertEquals("王*", "王强".namePrivacyDisplay(false))
        assertEquals("李", "李".namePrivacyDisplay(false))
        assertEquals("", "".namePrivacyDisplay(false))
        assertEquals("张建国", "张建国".namePrivacyDisplay(true))

        assertEquals("138****0001", "13800000001".phonePrivacyDisplay(false))
        // Five digits are too few to show the last four apart from the first three, so only the
        // asterisks follow.
        assertEquals("123****", "12345".phonePrivacyDisplay(false))
        assertEquals("138", "138".phonePrivacyDisplay(false))
        assertEquals("", "".phonePrivacyDisplay(false))
        assertEquals("13800000001", "13800000001".phonePrivacyDisplay(true))
    }
}

/*
 * Checks isPhoneNumber on a nullable String: only eleven plain digits starting 13 to 19 pass,
 * while null, spaces, letters or a plus prefix fail.
 */
package rx.android.common

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StringExtTest {

    @Test
    fun aPhoneNumberIsElevenDigitsStartingWith13To19() {
        for (ok in listOf("13800000001", "19912345678", "15000000000")) assertTrue(ok, ok.isPhoneNumber())
        for (bad in listOf(null, "", "12800000001", "1380000000", "138000000012", "1380000000a", " 13800000001",
            "+8613800000001", "138 0000 0001", "23800000001")) assertFalse("$bad", bad.isPhoneNumber())
    }
}

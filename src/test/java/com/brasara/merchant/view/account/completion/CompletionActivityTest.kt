/*
 * Tests the account completion screen opened with a phone extra: its password rule, the messages
 * shown when focus leaves the password field, and a failed register request. The register test
 * fills every field and sets areaCodeId directly. It then wraps the click in callsFailing so the
 * request fails, and expects a toast with no undelivered RxJava error.
 */
package com.brasara.merchant.view.account.completion

import android.content.Intent
import android.view.View
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.callsFailing
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.undeliveredErrors
import com.brasara.merchant.view.account.AccountInputView
import com.brasara.merchant.waitFor
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CompletionActivityTest {

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun open(): CompletionActivity {
        TestGateway.server
        val app = RuntimeEnvironment.getApplication()
        ThirdPart.init(app)
        val intent = Intent(app, CompletionActivity::class.java).putExtra("phone", "13900000009")
        return Robolectric.buildActivity(CompletionActivity::class.java, intent).setup().get()
    }

    @Test
    fun aPasswordNeeds6To16CharactersWithADigitAndALetterAndLeavingTheFieldSaysWhatIsMissing() {
        val screen = open()

        // A password is valid at 6 to 16 characters with at least one digit and one letter.
        // "A1bcdefghijklmno" has 16 and passes, "abcdefghijklmno12" has 17 and fails, and text
        // with neither digits nor Latin letters fails.
        for (ok in listOf("abc123", "A1bcdefghijklmno", "1a2b3c")) assertTrue(ok, screen.checkPasswordIsValid(ok))
        for (bad in listOf("abc12", "abcdefg", "1234567", "abcdefghijklmno12", "", "密码密码密码密码"))
            assertFalse(bad, screen.checkPasswordIsValid(bad))

        val password = screen.findViewById<AccountInputView>(R.id.password)
        val shopName = screen.findViewById<AccountInputView>(R.id.shopName)
        // Moves focus into the password field and then out to shopName, which triggers the check,
        // and returns the field's error.
        fun leave(text: String): CharSequence? {
            password.getEdit().setText(text)
            password.getEdit().requestFocus()
            shopName.getEdit().requestFocus()
            idle()
            return password.error
        }
        // Length is reported before content: "ab1" has both a digit and a letter but is still too
        // short.
        assertEquals("密码不能少于6位", leave("ab1").toString())
        assertEquals("密码必须包含数字", leave("abcdefg").toString())
        assertEquals("密码必须包含字母", leave("1234567").toString())
        assertNull(leave("abc1234"))
        // With only the password filled, the complete button stays disabled.
        assertFalse(screen.findViewById<View>(R.id.complete).isEnabled)
    }

    @Test
    fun aRegisterRequestThatFailsSaysSoAndStaysOnTheScreen() {
        val screen = open()
        val undelivered = undeliveredErrors()
        screen.findViewById<AccountInputView>(R.id.password).getEdit().setText("abc123")
        screen.findViewById<AccountInputView>(R.id.shopName).getEdit().setText("小店")
        screen.findViewById<AccountInputView>(R.id.userName).getEdit().setText("张三")
        screen.findViewById<AccountInputView>(R.id.address).getEdit().setText("中山路1号")
        // Set in code instead of through the area picker.
        screen.areaCodeId = "110101"

        callsFailing { screen.findViewById<View>(R.id.complete).performClick() }

        waitFor { lastToast() == "网络异常，请稍后重试" }
        assertEquals(emptyList<Throwable>(), undelivered)
        assertFalse(screen.isFinishing)
    }
}

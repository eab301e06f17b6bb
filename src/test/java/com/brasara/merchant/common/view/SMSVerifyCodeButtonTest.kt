/*
 * Tests SMSVerifyCodeButton on the reset-password screen. answerCaptchaAndReadSms waits for the
 * captcha dialog's image to load, types the code the server holds for the phone, confirms, waits
 * for the sent toast and returns the recorded SMS code. The countdown test stores a send time in
 * Config.cache before opening the screen: 45 seconds ago gives a disabled button counting down,
 * and 61 seconds ago gives an enabled button with its initial text. The failure test makes the
 * captcha load and the SMS request fail. It checks that each one toasts, the dialog stays open,
 * the button stays enabled and no error goes undelivered.
 */
package com.brasara.merchant.common.view

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.callsFailing
import com.brasara.merchant.lastToast
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.undeliveredErrors
import com.brasara.merchant.view.account.reset.ResetPasswordActivity
import com.brasara.merchant.waitFor
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Answers the image captcha dialog a SMSVerifyCodeButton opened, reading the code as the user reads the image, and
 * returns the SMS code the server then sent to the phone.
 */
fun answerCaptchaAndReadSms(mobile: String): String {
    waitFor { ShadowDialog.getLatestDialog() is ImageVerifyCodeDialog }
    val dialog = ShadowDialog.getLatestDialog() as ImageVerifyCodeDialog
    val image = dialog.findViewById<View>(R.id.image)
    // The image holds a loading view in its tag, and that view turning GONE marks the captcha
    // request as finished. So the code typed next belongs to the image now shown.
    waitFor { (image.getTag(R.id.loading_view_tag_id) as View?)?.visibility == View.GONE }
    dialog.findViewById<EditText>(R.id.input).setText(TestGateway.server.captchaFor(mobile))
    dialog.findViewById<View>(R.id.confirm).performClick()
    waitFor { lastToast() == "验证码已发送" }
    return TestGateway.server.smsCodeFor(mobile)!!
}

@RunWith(RobolectricTestRunner::class)
class SMSVerifyCodeButtonTest {

    @After
    fun resetRxHandlers() = RxJavaPlugins.reset()

    private fun openButton(sentSecondsAgo: Long): SMSVerifyCodeButton {
        // The stored value is a millisecond timestamp: 45 seconds ago leaves 15 of the 60 seconds,
        // and 61 seconds ago is already past the window.
        Config.cache[Config.LAST_REQUEST_SMS.name] = System.currentTimeMillis() - sentSecondsAgo * 1000
        val intent = Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity::class.java)
        return Robolectric.buildActivity(ResetPasswordActivity::class.java, intent).setup().get()
            .findViewById(R.id.verificationButton)
    }

    @Test
    fun theCountdownGoesOnFromTheStoredSendTimeOnAnyScreenAndEndsAfterSixtySeconds() {
        TestGateway.server
        ThirdPart.init(RuntimeEnvironment.getApplication())
        val running = openButton(45)
        assertFalse(running.isEnabled)
        // Seconds left of the 60: at most 15, less the time the screen took to open.
        waitFor { running.text.endsWith("s") }
        assertTrue(running.text.toString(), running.text.removeSuffix("s").toString().toInt() in 1..15)

        val over = openButton(61)
        assertTrue(over.isEnabled)
        assertEquals("获取验证码", over.text.toString())
    }

    @Test
    fun aCaptchaOrSmsRequestThatFailsToastsAndLetsTheUserAskAgain() {
        TestGateway.server.reset()
        ThirdPart.init(RuntimeEnvironment.getApplication())
        val raised = undeliveredErrors()
        val button = openButton(61).apply { phone = "13800000001" }
        // Calls handed to the dispatcher while the click runs go to a shut-down executor, so the
        // captcha image load fails. The image tap below runs outside callsFailing and reaches the
        // server.
        callsFailing { button.performClick() }
        waitFor { lastToast() == "网络异常，请稍后重试" }
        val dialog = ShadowDialog.getLatestDialog() as ImageVerifyCodeDialog
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.image).performClick()
        waitFor { (dialog.findViewById<View>(R.id.image).getTag(R.id.loading_view_tag_id) as View).visibility == View.GONE }
        dialog.findViewById<EditText>(R.id.input).setText(TestGateway.server.captchaFor("13800000001"))
        // Clearing toasts means the wait below sees only the failed SMS request's toast, not the
        // earlier toast with the same text.
        ShadowToast.reset()
        callsFailing { dialog.findViewById<View>(R.id.confirm).performClick() }
        waitFor { lastToast() == "网络异常，请稍后重试" }
        assertTrue(button.isEnabled)
        // An empty list shows every failure was handled by a subscriber instead of reaching
        // RxJavaPlugins.
        assertEquals(emptyList<Throwable>(), raised)
    }
}

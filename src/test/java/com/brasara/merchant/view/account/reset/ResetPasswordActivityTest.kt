/*
 * Drives the password-reset screen under Robolectric against TestGateway's server, which each test
 * resets before it starts. One test reaches the screen through the account screen's
 * forget-password tap. It then requests and enters an SMS code, sets a new password, and checks by
 * logging in that only the new password works. The other test submits while calls fail and checks
 * four things: the screen stays open, it shows a toast, no error reaches RxJava's global handler,
 * and the old password still works. RxJavaPlugins is reset after each test so scheduler or handler
 * changes don't leak.
 */
package com.brasara.merchant.view.account.reset

import android.app.Activity
import android.view.View
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.callsFailing
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.Login
import com.brasara.merchant.common.view.answerCaptchaAndReadSms
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.tap
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.type
import com.brasara.merchant.undeliveredErrors
import com.brasara.merchant.view.account.AccountActivity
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResetPasswordActivityTest {

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * Logs in synchronously through Api with blockingFirst and returns the response's status,
     * which the assertions read as a Boolean for the given password.
     */
    private fun logsIn(password: String) = Api.get().login(Login("13800000001", password)).blockingFirst().status

    @Test
    fun anSmsCodeAndANewPasswordReplaceTheOldPassword() {
        TestGateway.server.reset()
        ThirdPart.init(RuntimeEnvironment.getApplication())
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        account.window.decorView.run {
            type(R.id.phoneNumber, "13800000001")
            tap(R.id.forgetPassword)
        }
        // The forget-password tap starts the reset screen, and that intent, with whatever the
        // account screen put in it, is replayed to build it.
        val intent = shadowOf(account).nextStartedActivity
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, intent).setup().get()
        val form = reset.window.decorView
        form.tap(R.id.verificationButton)
        val sms = answerCaptchaAndReadSms("13800000001")
        form.type(R.id.verification, sms)
        form.type(R.id.password, "fresh5678")
        idle()
        form.tap(R.id.confirm)
        // The reset answers asynchronously, so the test polls until the screen finishes before it
        // reads the result code and the toast.
        waitFor { reset.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reset).resultCode)
        assertEquals("密码已重置，请重新登录", lastToast())
        // abc12345 is the password that logs in before any reset, as the failing test's last check
        // shows; after a successful reset it must be refused.
        assertFalse(logsIn("abc12345"))
        assertTrue(logsIn("fresh5678"))
    }

    @Test
    fun aResetRequestThatFailsSaysSoAndStaysOnTheScreen() {
        TestGateway.server.reset()
        ThirdPart.init(RuntimeEnvironment.getApplication())
        // Taken before the failing call so any error that reaches RxJava's global handler is
        // collected here; the list must still be empty at the end.
        val undelivered = undeliveredErrors()
        // Built without an intent, so the phone number is typed here instead of being carried over
        // from the account screen.
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        val form = reset.window.decorView
        form.type(R.id.phoneNumber, "13800000001")
        form.type(R.id.verification, "123456")
        form.type(R.id.password, "fresh5678")
        idle()
        callsFailing { form.tap(R.id.confirm) }
        waitFor { lastToast() == "网络异常，请稍后重试" }
        assertEquals(emptyList<Throwable>(), undelivered)
        assertFalse(reset.isFinishing)
        // The failed request left the server unchanged, so the old password still logs in.
        assertTrue(logsIn("abc12345"))
    }
}

/*
 * Covers registration from the register tab of AccountActivity. A number the gateway already knows
 * brings up a dialog that offers login or a password reset. A new number goes through captcha and
 * SMS, then CompletionActivity started for a result, then an ordinary login. page<F>() returns the
 * visible fragment of type F, so the lookups still work after the activity switches tabs; failing
 * requests must re-enable their buttons and raise no undelivered RxJava errors.
 */
package com.brasara.merchant.view.account.register

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.callsFailing
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.view.answerCaptchaAndReadSms
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.pojo.Area
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.tap
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.type
import com.brasara.merchant.undeliveredErrors
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.account.AccountTextView
import com.brasara.merchant.view.account.completion.CompletionActivity
import com.brasara.merchant.view.account.login.LoginFragment
import com.brasara.merchant.view.account.reset.ResetPasswordActivity
import com.brasara.merchant.waitFor
import io.reactivex.plugins.RxJavaPlugins
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterFragmentTest {

    private lateinit var activity: AccountActivity

    /**
     * The login and register fragments can both exist at once; isVisible picks the one being
     * shown.
     */
    private inline fun <reified F> page(): View =
        activity.supportFragmentManager.fragments.first { it is F && it.isVisible }.requireView()

    @Before
    fun openRegisterTab() {
        TestGateway.server.reset()
        ThirdPart.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.register).performClick()
        idle()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * Ticks the agreement before tapping, so the tap leads on to the number check.
     */
    private fun requestCode(phone: String) = page<RegisterFragment>().run {
        type(R.id.phoneNumber, phone)
        findViewById<CheckBox>(R.id.agreement_info).isChecked = true
        tap(R.id.verificationButton)
    }

    /**
     * Waits for the alert, which appears only after the number check returns, and checks its
     * message before handing it back.
     */
    private fun registeredDialog(): AlertDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return (ShadowDialog.getLatestDialog() as AlertDialog).also {
            assertEquals("该手机号已注册，可直接登录或找回密码", it.findViewById<TextView>(android.R.id.message)!!.text.toString())
        }
    }

    @Test
    fun aRegisteredNumberOffersLoginOrPasswordReset() {
        requestCode("13800000001")
        // The negative button switches to the login tab.
        registeredDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(page<LoginFragment>().isShown)

        activity.findViewById<View>(R.id.register).performClick()
        idle()
        // The number typed earlier is still in the field, so only the button is tapped.
        page<RegisterFragment>().tap(R.id.verificationButton)
        registeredDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val reset = shadowOf(activity).nextStartedActivity
        assertEquals(ResetPasswordActivity::class.java.name, reset.component!!.className)
        assertEquals("13800000001", reset.getStringExtra("phone"))
        assertTrue(page<LoginFragment>().isShown)
        // No captcha was issued for the registered number.
        assertNull(TestGateway.server.captchaFor("13800000001"))
    }

    @Test
    fun aNewNumberRegistersThroughCaptchaSmsAndCompletionThenLogsIn() {
        val phone = "13900000009"
        requestCode(phone)
        val sms = answerCaptchaAndReadSms(phone)
        val button = page<RegisterFragment>().findViewById<TextView>(R.id.verificationButton)
        waitFor { button.text.endsWith("s") }
        // Just after the countdown starts it reads between 58 and 60 seconds; the range allows for
        // ticks that pass before the read.
        assertTrue(button.text.toString(), button.text.removeSuffix("s").toString().toInt() in 58..60)
        assertFalse(button.isEnabled)
        // The time of the last SMS request is cached.
        assertNotNull(Config.cache.get<Long>(Config.LAST_REQUEST_SMS.name))
        page<RegisterFragment>().run {
            type(R.id.verification, sms)
            idle()
            tap(R.id.nextStep)
        }
        // Completion is started for a result, so both the wait and the read use the for-result
        // queue.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CompletionActivity::class.java.name, started.component!!.className)

        // The areas the picker offers are those ThirdPart.init's preload stored 3 s after it ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { Config.cache.get<List<Area>>(Config.AREA.name) != null }
        // The completion screen is built from the very intent the register page started.
        val completion = Robolectric.buildActivity(CompletionActivity::class.java, started).setup().get()
        val form = completion.window.decorView
        form.type(R.id.password, "pass1234")
        form.type(R.id.shopName, "新开维修店")
        form.type(R.id.userName, "赵六")
        form.tap(R.id.location)
        // Each picker level is a dialog listing names as TextViews in R.id.content, and clicking
        // one moves on to the next level.
        for (name in listOf("浙江省", "杭州市", "西湖区")) {
            val items = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.content)
            (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == name }.performClick()
            idle()
        }
        // The chosen province, city and district are shown joined by spaces.
        assertEquals("浙江省 杭州市 西湖区", form.findViewById<AccountTextView>(R.id.location).getText())
        form.type(R.id.address, "文二路1号")
        idle()
        form.tap(R.id.complete)
        waitFor { completion.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(completion).resultCode)
        // The new number now has exactly one store, "20004".
        assertEquals(listOf("20004"), TestGateway.server.storeIdsOf(phone))

        // Passing RESULT_OK back to the account screen brings up the login tab with a success
        // toast.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
        idle()
        assertEquals("注册成功，请登录", lastToast())
        page<LoginFragment>().run {
            type(R.id.phoneNumber, phone)
            type(R.id.password, "pass1234")
            findViewById<CheckBox>(R.id.agreement_info).isChecked = true
            idle()
            tap(R.id.login)
        }
        waitFor { activity.isFinishing }
        assertEquals(phone, Config.cache.get<UserToken>(Config.USER_TOKEN.name)!!.phone)
    }

    @Test
    fun aNumberCheckOrCodeCheckThatFailsSaysSoAndLetsTheUserTryAgain() {
        val undelivered = undeliveredErrors()
        // The number check fails, and the code button must be enabled again afterwards.
        callsFailing { requestCode("13900000009") }
        waitFor { lastToast() == "网络异常，请稍后重试" }
        assertTrue(page<RegisterFragment>().findViewById<View>(R.id.verificationButton).isEnabled)
        page<RegisterFragment>().run {
            type(R.id.verification, "123456")
            idle()
            // With a code typed, the code check fails too; nextStep must be enabled again once the
            // toast appears.
            callsFailing { tap(R.id.nextStep) }
        }
        waitFor { lastToast() == "网络异常，请稍后重试" && page<RegisterFragment>().findViewById<View>(R.id.nextStep).isEnabled }
        assertEquals(emptyList<Throwable>(), undelivered)
    }
}

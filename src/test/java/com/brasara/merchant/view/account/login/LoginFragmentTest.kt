/*
 * Tests the login form inside AccountActivity and the account tab switching. Each test opens a
 * fresh AccountActivity after resetting the gateway. fill sets the phone, the password and the
 * agreement box, then idles so the form reacts; tapLogin clicks and idles. A successful login
 * shows as the activity finishing with RESULT_OK and a UserToken cached under USER_TOKEN, and
 * every failure must leave that entry null.
 */
package com.brasara.merchant.view.account.login

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.callsFailing
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.undeliveredErrors
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.account.AccountInputView
import com.brasara.merchant.view.account.AccountTabView
import com.brasara.merchant.waitFor
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {

    private lateinit var activity: AccountActivity
    /**
     * Looked up again on each use, since the manager's fragments can change after a tab switch or
     * a recreate.
     */
    private val login get() = activity.supportFragmentManager.fragments.first { it is LoginFragment }.requireView()

    @Before
    fun openLogin() {
        TestGateway.server.reset()
        ThirdPart.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        idle()
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun fill(phone: String, password: String, agreed: Boolean) {
        login.findViewById<AccountInputView>(R.id.phoneNumber).getEdit().setText(phone)
        login.findViewById<AccountInputView>(R.id.password).getEdit().setText(password)
        login.findViewById<CheckBox>(R.id.agreement_info).isChecked = agreed
        idle()
    }

    private fun tapLogin() {
        login.findViewById<View>(R.id.login).performClick()
        idle()
    }

    /**
     * Null until a login succeeds.
     */
    private fun token() = Config.cache.get<UserToken>(Config.USER_TOKEN.name)

    @Test
    fun phoneAndPasswordWithTheAgreementTickedStoreTheTokenAndReturnOk() {
        fill("13800000001", "abc12345", true)
        tapLogin()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("登录成功", lastToast())
        assertEquals("13800000001", token()!!.phone)
        // The stored token must be one the gateway still treats as a live session.
        assertTrue(TestGateway.server.isSessionValid(token()!!.token))
    }

    @Test
    fun anEmptyFieldAnUntickedAgreementAndAWrongPasswordEachShowTheirMessageAndStoreNoToken() {
        fill("13800000001", "", true)
        // The button is disabled with an empty password, yet performClick still runs its listener,
        // so the empty-password message appears.
        assertFalse(login.findViewById<View>(R.id.login).isEnabled)
        tapLogin()
        assertEquals("密码不能为空", lastToast())

        fill("13800000001", "abc12345", false)
        // An unticked agreement leaves the button enabled; the agreement is checked only on click.
        assertTrue(login.findViewById<View>(R.id.login).isEnabled)
        tapLogin()
        assertEquals("请阅读并勾选协议", lastToast())

        fill("13800000001", "wrong-password", true)
        tapLogin()
        // The gateway rejects the password, so the message arrives asynchronously and the test
        // waits for it.
        waitFor { lastToast() == "账号或密码错误" }
        assertFalse(activity.isFinishing)
        assertNull(token())
    }

    @Test
    fun aLoginRequestThatFailsSaysSoAndStaysOnTheScreen() {
        // The failed request must be handled inside the app and not end up as an undelivered
        // RxJava error.
        val undelivered = undeliveredErrors()
        fill("13800000001", "abc12345", true)
        callsFailing { tapLogin() }
        waitFor { lastToast() == "网络异常，请稍后重试" }
        assertEquals(emptyList<Throwable>(), undelivered)
        assertFalse(activity.isFinishing)
        assertNull(token())
    }

    @Test
    fun recreatedOnTheRegisterTabItShowsOneFragmentAndTheTabThatMatchesIt() {
        val screen = Robolectric.buildActivity(AccountActivity::class.java).setup()
        screen.get().findViewById<AccountTabView>(R.id.accountTab).tab = AccountTabView.TAB_REGISTER
        idle()
        // recreate() rebuilds the activity as a configuration change would, and the manager
        // restores the fragments.
        val again = screen.recreate().get()
        idle()
        // Only visible fragments in the account container count, so a hidden restored fragment
        // must not be shown next to the active one.
        val shown = again.supportFragmentManager.fragments.filter { it.id == R.id.account_fragment_layout && !it.isHidden }
        assertEquals(1, shown.size)
        val tab = again.findViewById<AccountTabView>(R.id.accountTab)
        assertEquals(if (shown[0] is LoginFragment) AccountTabView.TAB_LOGIN else AccountTabView.TAB_REGISTER, tab.tab)
        // 1 - tab swaps a tab value of 0 or 1 for the other, which checks that a switch after
        // recreation still leaves a single visible fragment.
        tab.tab = 1 - tab.tab
        idle()
        assertEquals(1, again.supportFragmentManager.fragments.count { it.id == R.id.account_fragment_layout && !it.isHidden })
    }
}

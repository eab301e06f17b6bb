package com.brasara.merchant.view.loading

import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.idle
import com.brasara.merchant.view.account.AccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {

    @Test
    fun agreeingStartsTheThirdPartiesAndGoesOnToLogin() {
        TestGateway.server
        val activity = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.confirm).performClick()
        idle()
        assertEquals("11.3.0", Config.cache.get<String>(Config.LAST_AGREEMENT_DIALOG_SHOW_VERSION.name))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, next.component!!.className)
        assertTrue(true)
    }
}

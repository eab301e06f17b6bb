/*
 * Checks that a green-channel replace from an activity starts ConfigInfoActivity, sets
 * act_right_in as the enter transition and finishes the current activity.
 */
package rx.android.router

import androidx.appcompat.app.AppCompatActivity
import com.brasara.merchant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.android.debug.ConfigInfoActivity

@RunWith(RobolectricTestRunner::class)
class RouterTest {

    @Test
    fun aGreenChannelReplaceFinishesTheCurrentPageWithTheTransition() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.router(ConfigInfoActivity::class).greenChannel(true).replace()
        assertEquals(ConfigInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(R.anim.act_right_in, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        // Finishing the caller is what makes this a replace rather than a plain start.
        assertTrue(activity.isFinishing)
    }
}

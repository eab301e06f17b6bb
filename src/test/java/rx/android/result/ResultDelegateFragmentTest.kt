/*
 * Checks that RxResult keeps its requests apart. A start whose intent no activity handles errors
 * with ActivityNotFoundException, while an earlier start still gets its own result.
 */
package rx.android.result

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.brasara.merchant.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.android.debug.ConfigInfoActivity

@RunWith(RobolectricTestRunner::class)
class ResultDelegateFragmentTest {

    @Suppress("DEPRECATION")
    @Test
    fun aLaunchThatFailsErrorsOnlyItsOwnRequest() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no declared activity resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = RxResult.with(activity)
        val pending = results.start(ConfigInfoActivity::class.java).test()
        val unhandled = results.start(Intent("rx.android.NO_SUCH_ACTION")).test()
        idle()
        unhandled.assertError(ActivityNotFoundException::class.java)
        val shadow = shadowOf(activity)
        // Delivers RESULT_OK with no data for the intent started for a result.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // The first request still completes with its result after the other one failed.
        pending.assertResult(ActivityResult(Activity.RESULT_OK, null))
    }
}

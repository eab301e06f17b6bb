/*
 * Checks that a permission request survives recreation of PermissionActivity while the system
 * prompt is up. The recreated activity must not ask again. The answer it receives under the first
 * request code must resolve the original request, and the activity must then finish.
 */
package rx.android.permissions

import android.Manifest
import android.content.pm.PackageManager
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    @Test
    fun aRotationWhileThePromptShowsKeepsTheOneRequestAndItsResult() {
        val app = RuntimeEnvironment.getApplication()
        val camera = Manifest.permission.CAMERA
        val result = Permissions.with(app).requestPermissions(camera).test()
        // Builds the activity from the intent that requestPermissions started.
        val controller = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The request code of the only prompt, reused after recreation to deliver the answer.
        val code = shadowOf(controller.get()).lastRequestedPermission.requestCode
        controller.recreate()
        val recreated = controller.get()
        // Null means the recreated activity did not prompt a second time.
        assertNull(shadowOf(recreated).lastRequestedPermission)
        recreated.onRequestPermissionsResult(code, arrayOf(camera), intArrayOf(PackageManager.PERMISSION_GRANTED))
        result.assertResult(PermissionResult(camera, true))
        assertTrue(recreated.isFinishing)
    }
}

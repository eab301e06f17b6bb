/*
 * Chooses a permission delegate by context type: an AppCompatActivity gets the fragment delegate
 * on its support fragment manager, an Application goes through PermissionActivity.get, and any
 * other context throws.
 */
package rx.android.permissions

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

object Permissions {
    fun with(context: Context): PermissionDelegate = when (context) {
        is AppCompatActivity -> {
            PermissionDelegateFragment.get(context.supportFragmentManager)
        }
        is Application -> {
            PermissionActivity.get(context)
        }
        else -> {
            throw IllegalAccessException("the activity must be AppCompatActivity")
        }
    }
}

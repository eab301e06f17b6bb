/*
 * Entry point that returns the result delegate attached to an AppCompatActivity's fragment
 * manager.
 */
package rx.android.result

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

object RxResult {
    fun with(context: Context): ResultDelegate {
        if (context is AppCompatActivity) {
            return ResultDelegateFragment.get(context.supportFragmentManager)
        }
        // Any other kind of context fails here.
        throw IllegalAccessException("the activity must be AppCompatActivity")
    }
}

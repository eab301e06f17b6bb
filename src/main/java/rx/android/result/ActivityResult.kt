/*
 * Pairs an activity's result code with the intent it may return.
 */
package rx.android.result

import android.content.Intent

data class ActivityResult(val code: Int, val data: Intent?)

/*
 * Wraps FragmentManager transactions so that a block configures a fresh FragmentTransaction and
 * the function picks the commit mode: commit schedules it, commitNow runs it synchronously, and
 * the AllowingStateLoss forms skip the check that throws once the host's state is saved. A
 * fragment's current activity is exposed as well.
 */
package rx.android.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun FragmentManager.transaction(block: FragmentTransaction.() -> Unit) {
    this.beginTransaction()
        .apply(block)
        .commit()
}

fun FragmentManager.transactionNow(block: FragmentTransaction.() -> Unit) {
    this.beginTransaction()
        .apply(block)
        .commitNow()
}

fun FragmentManager.transactionAllowingStateLoss(block: FragmentTransaction.() -> Unit) {
    this.beginTransaction()
        .apply(block)
        .commitAllowingStateLoss()
}

fun FragmentManager.transactionNowAllowingStateLoss(block: FragmentTransaction.() -> Unit) {
    this.beginTransaction()
        .apply(block)
        .commitNowAllowingStateLoss()
}

/**
 * The activity the fragment is attached to, or null while it is not attached.
 */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity

/*
 * Hosts the login and register fragments in one container and switches between them whenever the
 * account tab view emits a tab index. Each fragment is created once through the router and tagged
 * with its class's canonical name. After that it is only hidden or shown, so it keeps its state
 * while the other tab is visible. showFragment names the visible fragment and is the only record
 * of what to hide on the next switch; other screens move the tab through changeTab.
 */
package com.brasara.merchant.view.account

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import com.brasara.merchant.R
import com.brasara.merchant.common.view.BindingFragment
import com.brasara.merchant.databinding.ActivityAccountBinding
import com.brasara.merchant.view.account.login.LoginFragment
import com.brasara.merchant.view.account.register.RegisterFragment
import com.brasara.merchant.view.loading.LoadingActivity
import io.reactivex.Observable
import kotlin.reflect.KClass
import rx.android.common.transactionAllowingStateLoss
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.router

class AccountActivity : AppCompatActivity(), SupportAccountTabChange {

    private var showFragment: Fragment? = null
    private val life: Observable<Lifecycle.Event> = lifecycle.toObservable()
    /**
     * Keys are the tab indices the tab view emits; getValue in changeAccountMode throws for any
     * index not listed here.
     */
    private val modes: Map<Int, KClass<out BindingFragment<out ViewBinding>>> = mapOf(
            AccountTabView.TAB_LOGIN to LoginFragment::class,
            AccountTabView.TAB_REGISTER to RegisterFragment::class
    )

    private val fragmentAnim = mapOf(
            AccountTabView.TAB_LOGIN to Pair(R.anim.left_in, R.anim.right_out),
            AccountTabView.TAB_REGISTER to Pair(R.anim.right_in, R.anim.left_out)
    )

    private val binding: ActivityAccountBinding by lazy { ActivityAccountBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()
        // After recreation the fragment manager brings the fragments back as they were, so the one
        // still shown is taken as shown and the first switch below hides it.
        showFragment = modes.values.mapNotNull { supportFragmentManager.findFragmentByTag(it.java.canonicalName) }
                .firstOrNull { !it.isHidden }
        // The subscription ends at ON_DESTROY, so the tab view cannot call back into a destroyed
        // activity.
        binding.accountTab.onChange
                .takeUntil(life.onDestroy())
                .subscribe { changeAccountMode(it) }
    }

    fun changeAccountMode(mode: Int) {
        val fragmentClass = modes.getValue(mode)
        val anim = fragmentAnim.getValue(mode)
        supportFragmentManager.transactionAllowingStateLoss {
            // Looking up the tag first keeps each tab to a single fragment instance, including
            // after recreation.
            val fragment = supportFragmentManager.findFragmentByTag(fragmentClass.java.canonicalName) ?: run {
                val fragment = this@AccountActivity.router(fragmentClass)
                        .loadFragment()
                add(R.id.account_fragment_layout, fragment, fragmentClass.java.canonicalName)
                fragment
            }
            // On the first switch nothing is shown yet, so nothing is hidden and no custom
            // animations are set.
            showFragment?.let {
                hide(it)
                setCustomAnimations(anim.first, anim.second)
            }
            show(fragment)
            showFragment = fragment
        }
    }

    override fun changeTab(index: Int) {
        binding.accountTab.tab = index
    }

    override fun onBackPressed() {
        // Back never finishes this activity directly; confirming restarts LoadingActivity in a
        // cleared task with isExit set to true.
        AlertDialog.Builder(this)
                .setMessage(R.string.whether_to_exit_the_application)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    router(LoadingActivity::class)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .with("isExit", true)
                            .start()
                }
                .show()
    }
}

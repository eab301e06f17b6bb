/*
 * Builds the account screen. It shows the cached user's avatar, name and phone, a tappable list of
 * function rows and a logout button. The token, store and admin flag are delegated to the shared
 * Config cache, so every access reads from it and every assignment writes through to it. A
 * BehaviorSubject driven by a checkbox re-renders the name and phone whenever visibility changes.
 * Logout clears all three cached values and then restarts the app at LoadingActivity.
 */
package com.brasara.merchant.view.account.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.brasara.merchant.R
import com.brasara.merchant.common.CustomScheme
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.showConfigInfo
import com.brasara.merchant.common.namePrivacyDisplay
import com.brasara.merchant.common.phonePrivacyDisplay
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.databinding.ActivityMineBinding
import com.brasara.merchant.pojo.Response
import com.brasara.merchant.view.loading.LoadingActivity
import com.brasara.merchant.view.web.WebActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

import rx.android.common.toUri
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.goBack
import rx.android.router.router

class MineActivity : AppCompatActivity() {

    /**
     * The setter is private, so only this activity can clear the token, which it does on logout.
     */
    internal var token by TokenProperty(Config.cache, Config.USER_TOKEN.name)
        private set
    private var currentStore by StoreProperty(Config.cache, Config.CURRENT_STORE.name)
    private var isAdmin by AdminProperty(Config.cache, Config.IS_ADMIN.name)
    /**
     * The subject keeps the latest value, so the seed sent in initPrivacy is replayed when the
     * subscription attaches.
     */
    private val fullNameVisibility = BehaviorSubject.create<Boolean>()

    private val customScheme by lazy {
        CustomScheme(this)
    }

    /**
     * This is used as the end signal that ties subscriptions to onDestroy.
     */
    private val life by lazy { this.lifecycle.toObservable() }

    private val binding by lazy { ActivityMineBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()
        initPrivacy(binding)
        initViews(binding)
        initItems(binding)
        bindEvents(binding)
    }

    private fun initPrivacy(viewBinding: ActivityMineBinding) {
        // Seeds the subject with the checkbox's current state, so the name and phone render once
        // at start before any toggle.
        fullNameVisibility.onNext(viewBinding.fullVisibility.isChecked)
        viewBinding.fullVisibility.setOnCheckedChangeListener { _, isChecked ->
            fullNameVisibility.onNext(isChecked)
        }
        // takeUntil(onDestroy) ends the subscription with the activity, so the callback never
        // touches a destroyed view.
        fullNameVisibility
            .subscribeOn(AndroidSchedulers.mainThread())
            .takeUntil(life.onDestroy())
            .subscribe {
                // Each emission passes the visibility flag into the display helpers. A null token
                // or field leaves the text null.
                viewBinding.name.text = token?.userName?.let { name -> name.namePrivacyDisplay(it) }
                viewBinding.account.text = token?.phone?.let { phone -> phone.phonePrivacyDisplay(it) }
            }
    }

    private fun initViews(viewBinding: ActivityMineBinding) {
        // The avatar is read only once, at creation.
        viewBinding.avatar.setImageURI(token?.userAvatar)
    }

    /**
     * Only enabled items are inflated, in list order. Passing attachToRoot = false gives the row
     * layout params from functionsLayout, and addView then attaches it.
     */
    private fun initItems(viewBinding: ActivityMineBinding) {
        val inflater = LayoutInflater.from(this)
        for (funcItem: Item in items) {
            if (funcItem.enable) {
                val item = inflater.inflate(
                    R.layout.item_mine,
                    viewBinding.functionsLayout,
                    false
                )
                with(item) {
                    findViewById<ImageView>(R.id.icon).setImageResource(funcItem.icon)
                    // The name is a string resource id. The subtitle is plain text and is null
                    // unless given.
                    findViewById<TextView>(R.id.name).setText(funcItem.name)
                    findViewById<TextView>(R.id.sub_title).text = funcItem.subTitle
                    setOnClickListener {
                        funcItem.runnable(it)
                    }
                }
                viewBinding.functionsLayout.addView(item)
            }
        }
    }

    private fun bindEvents(viewBinding: ActivityMineBinding) {
        // Logout runs only after the user confirms in the dialog. Cancel does nothing.
        viewBinding.logout.setOnClickListener {
            AlertDialog
                .Builder(this)
                .setMessage(R.string.confirm_logout)
                .setPositiveButton(R.string.confirm) { _, _ -> logout() }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .show()
        }
        viewBinding.back.setOnClickListener { onBackPressed() }
    }

    /**
     * ACTION_DIAL only pre-fills the dialer and places no call itself.
     */
    private fun callUs() {
        AlertDialog
            .Builder(this)
            .setMessage(String.format(getString(R.string.is_call), "(000)5550 0100"))
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .setPositiveButton(R.string.confirm) { _, _ ->
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:(000)5550 0100"))
                startActivity(intent)
            }
            .show()
    }

    /**
     * onErrorReturnItem turns a failed request into a placeholder Response, so local state is
     * still cleared. If the activity is destroyed first, takeUntil ends the stream and nothing is
     * cleared.
     */
    private fun logout() {
        Api
            .get()
            .logout()
            .takeUntil(this.lifecycle.toObservable().onDestroy())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Response(null, null, null, null, false))
            .subscribe {
                // Each assignment writes null through its delegate into the cache.
                token = null
                currentStore = null
                isAdmin = null
                // NEW_TASK together with CLEAR_TASK drops every existing activity, leaving
                // LoadingActivity as the only one.
                router(LoadingActivity::class)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start()
            }
    }

    override fun onBackPressed() {
        goBack()
    }

    /**
     * icon and name are resource ids. enable decides whether initItems shows the row. runnable
     * receives the clicked row view.
     */
    private class Item(
        val icon: Int,
        val name: Int,
        val subTitle: String? = null,
        val enable: Boolean = true,
        val runnable: (View) -> Unit
    )

    /**
     * These are built during construction, but the lambdas only run on click, so the lazy
     * customScheme is created on first use.
     */
    private val items = listOf(
        Item(icon = R.drawable.ic_mine_notification, name = R.string.notification_center) {
            router(WebActivity::class)
                .with("url", "https://h5.merchant.example/app/announcement".toUri())
                .start()
        },
        Item(icon = R.drawable.ic_mine_abort_us, R.string.abort_us, "11.3.0") {
            router(WebActivity::class)
                .with("url", "https://h5.merchant.example/app/about".toUri())
                .start()
        },
        Item(icon = R.drawable.ic_mine_call, R.string.call_us) {
            callUs()
        },
        Item(
            icon = R.drawable.ic_guide,
            name = R.string.personal_information_sharing_list
        ) {
            // The module name is passed as a query parameter of the policy URI handed to
            // CustomScheme.
            customScheme.exec("policy://policy?module=个人信息清单&platform=1".toUri())
        },
        Item(
            icon = R.drawable.ic_completion_logo,
            name = R.string.third_parties_share_personal_list
        ) {
            customScheme.exec("policy://policy?module=第三方共享个人信息清单&platform=1".toUri())
        },
        Item(
            icon = R.drawable.ic_completion_logo,
            name = R.string.config_info,
            enable = false
        ) {
            // This is unreachable from the UI while enable is false.
            showConfigInfo()
        }
    )
}

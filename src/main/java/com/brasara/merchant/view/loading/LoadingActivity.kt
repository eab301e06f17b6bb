/*
 * Runs the launch screen: unless started with the isExit extra, it shows the agreement dialog, or
 * skips it when the stored agreement version already equals "11.3.0". On confirmation it
 * initialises ThirdPart, stores that version and resolves a user token, either the cached valid
 * one or whatever the cache holds after AccountActivity returns. A token opens its nextUrl through
 * CustomScheme, falling back to the home scheme URI; no token, an error or EXIT finishes the
 * activity.
 */
package com.brasara.merchant.view.loading

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.brasara.merchant.R
import com.brasara.merchant.common.CustomScheme
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.view.AgreementDialog
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.view.account.AccountActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import rx.android.common.Optional
import rx.android.common.optional
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.router

class LoadingActivity : AppCompatActivity() {

    /**
     * Lifecycle events as a stream; gotoMain stops waiting for the token once this emits destroy.
     */
    private val life = lifecycle.toObservable()

    private var token by TokenCacheDelegate(Config.cache, Config.USER_TOKEN.name)
    private var lastAgreementDialogShowVersion by VersionCacheDelegate(Config.cache, Config.LAST_AGREEMENT_DIALOG_SHOW_VERSION.name)

    /**
     * Read from the launching intent on first use; a missing extra yields false, which gives the
     * normal dialog flow.
     */
    private val isExit by lazy {
        intent.getBooleanExtra("isExit", false)
    }
    private val customScheme by lazy {
        CustomScheme(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        supportActionBar?.hide()
        showAgreementDialog()
    }

    /**
     * 隐私政策对话框显示
     * */
    private fun showAgreementDialog() {
        if (!isExit) {
            Observable
                    .just(lastAgreementDialogShowVersion == "11.3.0")
                    .flatMap {
                        // On first launch no version is stored (null), so the comparison is false
                        // and the dialog is shown.
                        if (!it) {
                            AgreementDialog(this)
                                    .create()
                                    .observeOn(AndroidSchedulers.mainThread())
                        } else {
                            Observable.just(AgreementDialog.Status.CONFIRM)
                        }
                    }
                    .subscribe {
                        when (it) {
                            AgreementDialog.Status.CONFIRM -> {
                                // Third-party setup runs only after consent, and the version is
                                // recorded before navigating so the next launch skips the dialog.
                                ThirdPart.init(applicationContext)
                                lastAgreementDialogShowVersion = "11.3.0"
                                gotoMain()
                            }
                            AgreementDialog.Status.EXIT -> finish()
                        }
                    }
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 1000)
        }
    }

    /**
     * 检查令牌
     * */
    private fun gotoMain() {
        token()
                .takeUntil(life.onDestroy())
                .onErrorReturnItem(Optional.of(null))
                .subscribe {
                    if (it.isNull()) {
                        // 令牌无效
                        finish()
                    } else {
                        // 令牌有效
                        val token = it.value!!
                        customScheme.exec(Uri.parse(token.nextUrl
                                ?: "native://home/replace")) || customScheme.exec(Uri.parse("native://home/replace"))
                    }
                }
    }

    /**
     * 获取令牌
     * */
    private fun token(): Observable<Optional<UserToken>> {
        return if (token?.isValid == true) {
            Observable.just(token.optional())
        } else {
            // 令牌无效
            router(AccountActivity::class).startForResult()
                    .map { token.optional() }
        }
    }
}

/*
 * Hosts a web view that loads the url extra with the stored login token appended as a "token"
 * query parameter, and reloads it whenever the token stream yields a non-null token. The token
 * property reads the in-memory config cache first, then parses JSON from the shared store and
 * memoizes it there. Back presses go to the web delegate first, and the activity is left when it
 * declines or the error layout is showing. A title shows the toolbar; without one the action bar
 * is hidden.
 */
package com.brasara.merchant.view.web

import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.web.JsApi
import com.brasara.merchant.common.web.WebOnBackPressedDelegate
import com.brasara.merchant.common.web.addJsBridge
import com.brasara.merchant.common.web.initSettings
import com.brasara.merchant.databinding.ActivityWebBinding
import com.brasara.merchant.pojo.UserToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import rx.android.cache.Cache
import rx.android.common.Optional
import rx.android.common.hide
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.goBack

/**
 * url 必须携带token
 */
class WebActivity : AppCompatActivity() {

    /**
     * The "url" extra is required, because a missing extra throws on first access in onCreate.
     */
    private val url: Uri by lazy { intent.getParcelableExtra<Uri>("url")!! }
    /**
     * An explicit "title" extra wins over the url's own title parameter, and null hides the action
     * bar.
     */
    private val pageTitle: String? by lazy {
        intent.getStringExtra("title") ?: url.getQueryParameter("title")
    }
    private val delegate = WebOnBackPressedDelegate()

    private val binding: ActivityWebBinding by lazy {
        ActivityWebBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initWebView()
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        title = ""
        pageTitle?.let {
            binding.tvTitle.text = it
        } ?: run {
            supportActionBar?.hide()
        }
        binding.web.loadUrl(buildQuery(url))

        // The first item is the token read when the activity was constructed, and later items come
        // from cache updates for the same key; takeUntil ends the subscription on destroy.
        loginStatusObservable.takeUntil(life.onDestroy())
                .filter { it.value != null }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    binding.web.loadUrl(buildQuery(url))
                }

        binding.errorImg.setOnClickListener {
            refresh()
        }
        binding.refresh.setOnClickListener {
            refresh()
        }
    }

    /**
     * Reloads with the current token, so a token stored since the last load is picked up.
     */
    private fun refresh() {
        binding.web.loadUrl(buildQuery(url))
        binding.errorLayout.hide()
    }

    private fun initWebView() {
        binding.web.initSettings(errorView = binding.errorLayout)
        // The escaped dollar makes the bridge name the literal "$android".
        binding.web.addJsBridge("\$android", JsApi(this, false, true))
    }

    override fun onBackPressed() {
        // The activity is left when the delegate returns false, or whenever the error layout is
        // visible.
        if (!delegate.onBackPressed(binding.web) || binding.errorLayout.visibility == View.VISIBLE) {
            goBack()
        }
    }

    private val cacheKey = Config.USER_TOKEN.name
    private val cache: Cache = Config.cache

    // Reads the token from the in-memory cache first, then from the shared store (caching the parsed value)
    private var token: UserToken? by object : ReadWriteProperty<Any, UserToken?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
            // containsKey means a cached null is returned without reading the shared store.
            if (cache.configCache.containsKey(cacheKey)) {
                return cache.configCache[cacheKey] as UserToken?
            }
            val json = cache.share.get(cacheKey) ?: return null
            val type = object : TypeToken<UserToken>() {}.type
            val value = cache.gson.fromJson<Any?>(json, type) as UserToken
            cache.configCache[cacheKey] = value
            return value
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
            cache.set(cacheKey, value)
        }
    }

    private fun buildQuery(uri: Uri): String {
        return uri.buildUpon().appendQueryParameter("token", token?.token ?: "").build().toString()
    }

    /**
     * This reads token at construction, so cacheKey and cache must be declared above it.
     */
    private val loginStatusObservable: Observable<Optional<UserToken>> =
            Observable.concat(Observable.just(Optional(token)), cache.observable(cacheKey))

    private val life = lifecycle.toObservable()
}

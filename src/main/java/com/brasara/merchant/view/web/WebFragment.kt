/*
 * Shows a web page as a tab. reload builds the page url from the "url" argument, the current token
 * and whatever queries() emits, then loads it in the WebView. onViewCreated wires the error and
 * refresh taps and token changes to reload. It also passes scripts addressed to this tab to
 * evaluateJavascript. Every subscription ends at destroy through life. onResume and
 * onHiddenChanged give the host activity a back handler only while the tab is visible.
 */
package com.brasara.merchant.view.web

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brasara.merchant.common.TokenProperty
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.Observables
import com.brasara.merchant.common.config.observable
import com.brasara.merchant.common.view.BindingFragment
import com.brasara.merchant.common.web.JsApi
import com.brasara.merchant.common.web.SupportOnBackPressedDelegate
import com.brasara.merchant.common.web.WebOnBackPressedDelegate
import com.brasara.merchant.common.web.addJsBridge
import com.brasara.merchant.common.web.initSettings
import com.brasara.merchant.databinding.ActivityWebBinding
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.view.main.SupportReload
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.common.hide
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable

/**
 * 首页的网页标签: loads the "url" argument with the token and queries() added. The "js" argument runs once the page
 * has loaded; later js for this tab's "index" arrives through Observables.navigation. While shown, back goes through
 * the page's history first.
 */
open class WebFragment : BindingFragment<ActivityWebBinding>(), SupportReload {

    /**
     * Lifecycle events as an Observable; life.onDestroy() ends every subscription made here, so
     * callbacks stop reaching the binding after destroy.
     */
    private val life = lifecycle.toObservable()
    /**
     * Read on each access, so reload picks up the token current at that moment.
     */
    private val userToken: UserToken? by TokenProperty(Config.cache, Config.USER_TOKEN.name)
    /**
     * Kept for the fragment's life; the lambda set in bindBackPressed passes it this tab's
     * WebView.
     */
    private val delegate = WebOnBackPressedDelegate()

    fun getToken(): UserToken? = userToken

    /**
     * Extra query parameters of the page's url.
     */
    open fun queries(): Observable<Map<String, String>> = Observable.just(emptyMap())

    /**
     * Inflated with attachToParent false because the fragment manager adds the returned root to
     * the container itself.
     */
    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ActivityWebBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.hide()
        binding.web.initSettings(requireArguments().getString("js"), binding.errorLayout)
        // The "\$" escape keeps Kotlin from treating it as a template, so the script-side name is
        // $android.
        binding.web.addJsBridge("\$android", JsApi(requireActivity(), true))
        binding.errorImg.setOnClickListener { reload() }
        binding.refresh.setOnClickListener { reload() }
        // Each non-null token value triggers reload, so the page is requested again with the new
        // token parameter; null values, as on sign-out, are skipped.
        Config.USER_TOKEN.observable()
            .filter { it.value != null }
            .takeUntil(life.onDestroy())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { reload() }
        // Pairs are routed by tab index; the filter drops pairs with null script, which makes the
        // !! in subscribe unable to throw.
        Observables.navigation
            .filter { it.first == requireArguments().getInt("index") && it.second != null }
            .takeUntil(life.onDestroy())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { binding.web.evaluateJavascript(it.second!!) {} }
        // First load when the view is created; later loads come from the taps and the token
        // subscription.
        reload()
    }

    override fun reload() {
        binding.errorLayout.hide()
        // Each call subscribes anew, and every map queries() emits loads the page once; the
        // default just(emptyMap()) emits once and completes.
        queries().observeOn(AndroidSchedulers.mainThread()).takeUntil(life.onDestroy()).subscribe { queries ->
            val uri = Uri.parse(requireArguments().getString("url")).buildUpon()
                .appendQueryParameter("token", userToken?.token ?: "")
            // Parameters follow the token in map iteration order. Example: "page?a=1" with token
            // "abc" and {shop=7} gives "page?a=1&token=abc&shop=7"; a null token still adds
            // "token=" with an empty value.
            queries.forEach { (key, value) -> uri.appendQueryParameter(key, value) }
            binding.web.loadUrl(uri.build().toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // onHiddenChanged fires only on a change, so the current visibility is re-applied on every
        // resume.
        bindBackPressed(!isHidden)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        bindBackPressed(!hidden)
    }

    private fun bindBackPressed(shown: Boolean) {
        // A host that does not implement SupportOnBackPressedDelegate gets no handler and back
        // keeps its default behaviour.
        val host = activity as? SupportOnBackPressedDelegate ?: return
        // When shown, back goes to delegate with this WebView; when hidden, the host's handler is
        // set to null, so back no longer goes through this page's history.
        host.onBackPressedDelegate = if (shown) ({ delegate.onBackPressed(binding.web) }) else null
    }
}

/*
 * Routes a Uri to a handler chosen by its scheme. The tel scheme opens the dialer, native goes
 * through the router by path, web and http/https open WebActivity or an outside viewer, and policy
 * opens PolicyActivity with a PolicyRequest. The init block fills the table and then removes each
 * scheme named in disable. exec first copies a resetnexturl query parameter into the stored token,
 * then runs the handler.
 */
package com.brasara.merchant.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.request.PolicyRequest
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.view.policy.PolicyActivity
import com.brasara.merchant.view.web.WebActivity
import rx.android.router.router

class CustomScheme(private val context: Context, disable: Array<String> = arrayOf()) {
    private val customScheme = HashMap<String, (Uri) -> Boolean>()
    /**
     * Reads and writes go through TokenProperty under Config.USER_TOKEN.name, so assigning it
     * calls Config.cache.set.
     */
    private var token:UserToken? by TokenProperty(Config.cache, Config.USER_TOKEN.name)

    init {
        customScheme["tel"] = ::tel
        customScheme["native"] = ::app
        customScheme["web"] = ::web
        customScheme["http"] = ::http
        customScheme["https"] = ::http
        customScheme["policy"] = ::policy
        disable.forEach {
            customScheme.remove(it)
        }
    }

    internal fun tel(uri: Uri): Boolean {
        val dialIntent = Intent(Intent.ACTION_DIAL, uri)
        this.context.startActivity(dialIntent)
        return true
    }

    internal fun app(uri: Uri): Boolean {
        return try {
            val pack = router(context = context, path = uri.toString())
            // Only a path of exactly /replace calls replace() instead of start().
            if (uri.path == "/replace") {
                pack.replace()
            } else {
                pack.start()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    internal fun http(uri: Uri): Boolean {
        router(context, WebActivity::class)
            .with("url", uri)
            .start()
        return true
    }

    internal fun web(uri: Uri) :Boolean{
        return when (uri.host) {
            "out" -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uri.getQueryParameter("url"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.context.startActivity(intent)
                true
            }
            else -> {
                val pack = router(context, WebActivity::class)
                val url = Uri.parse(uri.getQueryParameter("url"))
                val postcard = pack.with("url", url)
                if (uri.host == "replace") {
                    postcard.replace()
                } else {
                    postcard.start()
                }
                true
            }
        }
    }

    internal fun policy(uri: Uri):Boolean{
        // A missing or non-numeric id or platform becomes null instead of failing.
        val id = uri.getQueryParameter("id")?.toLongOrNull()
        val module = uri.getQueryParameter("module")
        val platform = uri.getQueryParameter("platform")?.toIntOrNull()
        val request = PolicyRequest(
            id = id,
            module = module,
            platform = platform
        )
        router(context, PolicyActivity::class)
            .with("policy", request)
            .start()
        return true
    }

    private fun location(uri: Uri): Boolean {
        val parameters = uri.queryParameterNames
        for (k in parameters) {
            val v = uri.getQueryParameter(k)
            print(v)
        }
        return true
    }

    fun exec(uri: Uri): Boolean {
        try {
            val nextUrl = uri.getQueryParameter("resetnexturl")
            if (!nextUrl.isNullOrEmpty()) {
                if (token == null || nextUrl != token!!.nextUrl) {
                    // token?.apply keeps a null token null, so the new url is stored only when a
                    // token already exists. The assignment writes it back through the delegate.
                    token = token?.apply {
                        this.nextUrl = nextUrl
                    }
                }
            }
        } catch (e: UnsupportedOperationException) {
        }
        // A Uri with no scheme makes scheme!! throw. An unknown or disabled scheme returns false.
        return customScheme[uri.scheme!!]?.invoke(uri) ?: false
    }
}

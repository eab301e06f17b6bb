/*
 * Sets up a WebView for the app's pages. initSettings enables JavaScript and DOM storage, turns
 * off caching and tags the user agent. It attaches a ChromeClient and a WebClient that share the
 * same errorView. A long press on an image offers to save it. addJsBridge exposes a bridge object
 * to page scripts through JsBridgeDelegate. downloadImage asks for confirmation and storage
 * permission, then saves the image and reports the outcome.
 */
package com.brasara.merchant.common.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.view.View
import android.webkit.WebSettings
import com.brasara.merchant.R
import com.brasara.merchant.common.saveImage
import android.webkit.WebView
import rx.android.common.toast
import rx.android.permissions.Permissions

@SuppressLint("SetJavaScriptEnabled")
fun WebView.initSettings(defaultJs: String? = null, errorView: View? = null) {
    settings.apply {
        javaScriptEnabled = true
        // Every load goes to the network, with nothing served from the cache.
        cacheMode = WebSettings.LOAD_NO_CACHE
        domStorageEnabled = true
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        javaScriptCanOpenWindowsAutomatically = true
        // Pages can tell they run inside the app by this suffix on the user agent.
        userAgentString = "$userAgentString;QJWAPP"
    }
    webChromeClient = ChromeClient(context).apply {
        this.errorView = errorView
    }
    webViewClient = WebClient(context).apply {
        this.initJs = defaultJs
        this.errorView = errorView
    }
    setOnLongClickListener {
        val result = hitTestResult
        // For an image hit, extra holds the image's address. Returning true consumes the long
        // press, and false leaves the default handling.
        if (result.type == WebView.HitTestResult.IMAGE_TYPE && result.extra != null) {
            downloadImage(result.extra!!)
            true
        } else {
            false
        }
    }
}

@Suppress("UNUSED")
fun WebView.addJsBridge(name: String, jsBridge: Any) {
    // The page calls window[name].native("methodName", json), and only methods of jsBridge
    // annotated JavascriptInterface can be reached.
    addJavascriptInterface(JsBridgeDelegate(this, jsBridge), name)
}

fun WebView.downloadImage(data: String) {
    AlertDialog.Builder(this.context)
            .setMessage(R.string.save_or_not_image)
            .setPositiveButton(R.string.confirm) { _, _ ->
                Permissions.with(context).requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getString(R.string.storage_permission_description))
                        .filter { it.result }
                        .flatMap { context.saveImage(data) }
                        .subscribe {
                            if (it.isNotNull()) {
                                toast(R.string.save_success)
                            } else {
                                toast(R.string.save_failed)
                            }
                        }
            }
            .show()
}

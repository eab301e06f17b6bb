/*
 * Controls page loading and failures for a WebView. Every URL load is handed to CustomScheme,
 * whose boolean tells the WebView whether to skip loading it. Pages with certificate errors are
 * cancelled. The optional initJs runs once, after the first page that finishes loading. A failed
 * main-frame load is replaced with an empty page, and errorView is shown.
 */
package com.brasara.merchant.common.web

import android.content.Context
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brasara.merchant.common.CustomScheme
import rx.android.common.show

internal class WebClient(private val context: Context) : WebViewClient() {
    /**
     * A minimal empty page, loaded in place of a page that failed.
     */
    private val error = "<!DOCTYPE html>\n<html></html>"

    var customSchemeService = CustomScheme(context, disable = arrayOf("http", "https"))
    var initJs: String? = null
    var errorView: View? = null

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling stops any page with a certificate error from loading.
        handler?.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = customSchemeService.exec(request.url)
    /**
     * This overload serves older platform levels, which pass the URL as a string.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = customSchemeService.exec(Uri.parse(url!!))

    override fun onPageFinished(web: WebView, url: String?) {
        initJs?.let {
            web.evaluateJavascript(it) {}
            // Clearing the script makes it run only once, on the first finished page.
            initJs = null
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) {
            // Only a failed page is blanked; a failed image or script leaves the page as it is.
            view?.loadData(this.error, "text/html;charset=UTF-8", null)
            // The view is shown through its own message queue.
            errorView?.post {
                errorView!!.show()
            }
        }
    }

}

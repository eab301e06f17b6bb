package com.brasara.merchant.common.web

import android.webkit.WebView

/**
 * Back goes through the page's history first; returns false when there is nothing to go back to.
 */
class WebOnBackPressedDelegate {
    fun onBackPressed(web: WebView): Boolean {
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }
}

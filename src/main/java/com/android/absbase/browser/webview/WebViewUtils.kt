package com.android.absbase.browser.webview

import android.webkit.WebView

object WebViewUtils {

    /** Pauses the page; a finishing screen also stops loading and blanks it, so nothing plays on. */
    @JvmStatic
    fun onPause(webView: WebView, isFinishing: Boolean) {
        if (isFinishing) {
            webView.stopLoading()
            webView.loadUrl("about:blank")
        }
        webView.onPause()
    }
}

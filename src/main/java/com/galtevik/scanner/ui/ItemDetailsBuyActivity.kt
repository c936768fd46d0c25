/*
 * Hosts an in-app browser screen that loads a URL passed in the starting intent and offers close,
 * back, forward, reload and share controls. onCreate reads intent flags for the title bar, the
 * close button and back confirmation, then setUpWebView configures the WebView, stores the
 * destination URL and title for sharing, loads the page and attaches the clients. The chrome
 * client drives the progress bar and window title, while ItemWebViewClient logs load errors and
 * cancels on SSL errors. Cookie syncing is created in onCreate and then stopped and restarted
 * across onPause and onResume. A back press first walks the WebView history, and only then,
 * optionally after a confirming press, leaves the screen.
 */
package com.galtevik.scanner.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.android.absbase.browser.UrlActions
import com.android.absbase.browser.WebViewUtils
import com.android.absbase.helper.LogHelper
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.widget.ItemBuyWebView

class ItemDetailsBuyActivity : NoBarBaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Intent extra keys read in onCreate and setUpWebView; callers must use these exact
         * strings or the defaults apply.
         */
        private var showCloseKey = "showclose"
        private var backConfirmKey = "backconfirm"
        private var INTENT_KEY_DESTINATION_TITLE = "Title"
        private var INTENT_KEY_DESTINATION_URL = "URL"
        private var showTitleKey = "showtitle"
    }

    /**
     * Views are looked up lazily, so they must not be touched before setContentView in onCreate.
     */
    private val webView: ItemBuyWebView by lazy {
        findViewById<ItemBuyWebView>(R.id.webview)
    }
    private val progressBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.progress_bar)
    }
    /**
     * The first access also registers the activity as click listener; the visibility assignments
     * in onCreate are what trigger this for all five buttons.
     */
    private val closeBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.close).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }
    private val previousBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.previous).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }
    private val nextBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.next).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }
    private val reloadBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.reload).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }
    private val shareBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.share).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }

    /**
     * Starts false unless the backconfirm extra enables it; lastBackPressTime of -1 means no first
     * press is pending.
     */
    private var backConfirmEnabled = false
    private var lastBackPressTime: Long = -1
    /**
     * Filled in setUpWebView, becoming empty strings when the extras are absent; shareUrl reads
     * both.
     */
    private var destinationUrl: String = ""
    private var destinationTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the result first means every later way of finishing reports RESULT_OK.
        setResult(RESULT_OK)
        setWindowMode(1)
        setContentView(R.layout.activity_item_details_buy)

        if (intent.getBooleanExtra(showTitleKey, false)) {
            actionBar?.show()
        } else {
            actionBar?.hide()
        }
        // The close button shows unless the caller explicitly passes false, since the default here
        // is true.
        closeBtn.visibility =
            if (intent.getBooleanExtra(showCloseKey, true)) View.VISIBLE else View.GONE
        previousBtn.visibility = View.VISIBLE
        nextBtn.visibility = View.VISIBLE
        reloadBtn.visibility = View.VISIBLE
        shareBtn.visibility = View.VISIBLE
        backConfirmEnabled = intent.getBooleanExtra(backConfirmKey, backConfirmEnabled)
        setUpWebView()
        startCookieSync()
    }

    private fun setUpWebView() {
        webView.requestFocus(View.FOCUS_DOWN)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true

        // A missing URL extra becomes an empty string, which is still passed to loadUrl.
        this@ItemDetailsBuyActivity.destinationUrl = intent.getStringExtra(INTENT_KEY_DESTINATION_URL) ?: ""
        this@ItemDetailsBuyActivity.destinationTitle = intent.getStringExtra(INTENT_KEY_DESTINATION_TITLE) ?: ""

        webView.loadUrl(destinationUrl)
        webView.webViewClient = ItemWebViewClient(this@ItemDetailsBuyActivity)
        webView.webChromeClient = object : WebChromeClient() {
            // progress runs 0 to 100 and is scaled by 100 for the activity's 0 to 10000 progress
            // range, so 45 becomes 4500. Any update shows the bar; at 100 it is hidden and the
            // title switches from the loading text to the page title.
            override fun onProgressChanged(view: WebView, progress: Int) {
                title = "Loading..."
                setProgress(progress * 100)
                if (this@ItemDetailsBuyActivity.progressBar.visibility == View.GONE) {
                    this@ItemDetailsBuyActivity.progressBar.visibility = View.VISIBLE
                }
                this@ItemDetailsBuyActivity.progressBar.progress = progress
                if (progress == 100) {
                    this@ItemDetailsBuyActivity.progressBar.visibility = View.GONE
                    title = view.title
                }
            }
        }
    }

    /**
     * Keeps the activity so error callbacks can reach its reload button.
     */
    class ItemWebViewClient(private val activity: ItemDetailsBuyActivity) : WebViewClient() {

        companion object {

            private val TAG = ItemWebViewClient::class.java.name
            private val interceptors = listOf(
                UrlActions.handleScheme(),
                UrlActions.openAppMarket(),
                UrlActions.openInAppBrowser(),
                UrlActions.handlePhoneScheme(),
                UrlActions.followDeepLinkWithFallback(),
                UrlActions.followDeepLink()
            )
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        /**
         * This error-code overload logs the description and makes the reload button visible; the
         * request-based overload above only defers to the base class.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            LogHelper.log(TAG, "error: $description")
            this.activity.reloadBtn.visibility = View.VISIBLE
        }

        /**
         * Cancelling the handler stops loading any resource whose certificate fails.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
            super.onPageStarted(view, url, bitmap)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    /**
     * Reports whether a history step was taken; onBackPressed treats false as a signal to leave
     * the screen.
     */
    private fun goBack(): Boolean = if (webView.canGoBack()) {
        webView.goBack()
        true
    } else {
        false
    }

    /**
     * Mirrors goBack for forward history; the next button ignores the result.
     */
    private fun goForward(): Boolean = if (webView.canGoForward()) {
        webView.goForward()
        true
    } else {
        false
    }

    private fun reloadPage() {
        webView.reload()
    }

    /**
     * The shared text is the fixed prefix, a space, then the title and URL joined with no
     * separator, sent as plain text through ACTION_SEND.
     */
    private fun shareUrl() {
        startActivity(Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, "AISCAN $destinationTitle$destinationUrl")
            type = "text/plain"
        })
    }

    @Suppress("DEPRECATION")
    private fun startCookieSync() {
        // createInstance has to run before the getInstance calls in onPause and onResume.
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().startSync()
    }

    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()
        CookieSyncManager.getInstance().stopSync()
        // Passes whether the activity is finishing, so the helper can tell a final pause from a
        // temporary one.
        WebViewUtils.onPause(webView, isFinishing)
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        CookieSyncManager.getInstance().startSync()
        webView.onResume()
    }

    override fun finish() {
        // Clearing the decor view's children before finishing detaches the WebView from the
        // window.
        window.decorView.let { it as ViewGroup }.removeAllViews()
        super.finish()
    }

    override fun onBackPressed() {
        if (goBack()) {
            return
        }
        // With back confirmation, a second press within three seconds is needed to leave
        if (backConfirmEnabled) {
            val time = System.currentTimeMillis()
            // Example: a press at 10000 ms stores the time and shows the toast. A press at 12000
            // ms is 2000 ms later, within 3000, so it falls through and leaves. A press at 14000
            // ms would instead restart the wait.
            if (lastBackPressTime == -1L || time - lastBackPressTime > 3 * 1000) {
                lastBackPressTime = time
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after the base class has run its own teardown.
        webView.destroy()
    }

    override fun onClick(v: View?) {
        // Clicks are routed by view id, so only these five ids act and a null view does nothing.
        when (v?.id) {
            R.id.close -> {
                // Closing opens MainActivity before this screen finishes.
                MainActivity.start(this, false, -1)
                finish()
            }
            R.id.previous -> {
                goBack()
            }
            R.id.next -> {
                goForward()
            }
            R.id.reload -> {
                reloadPage()
            }
            R.id.share -> {
                shareUrl()
            }
        }
    }
}

/*
 * Shows a web page, given by an intent extra, in an in-app browser screen with back, forward,
 * reload, share and close controls. onCreate reads the extras for the title bar, the close button
 * and back confirmation, then initWebView sets up the WebView, loads the URL and attaches a client
 * plus a chrome client that drives the progress bar and the title. Cookie syncing starts in
 * onCreate, stops in onPause and restarts in onResume. Back presses first step back through the
 * WebView history, and only when there is none does the optional double-press check decide whether
 * to leave.
 */
package com.galtevik.scanner.function.item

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

import com.android.absbase.browser.UrlHandlers
import com.android.absbase.browser.webview.WebViewUtils
import com.android.absbase.helper.log.Logger
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.MainActivity
import com.galtevik.scanner.ui.NoBarBaseActivity
import com.galtevik.scanner.ui.widget.ItemBuyWebView

class ItemDetailsBuyActivity : NoBarBaseActivity(), View.OnClickListener {

    /**
     * Intent extra keys a caller must use to pass the URL, the title and the three boolean display
     * options.
     */
    companion object {
        private var INTENT_KEY_DESTINATION_URL = "URL"
        private var INTENT_KEY_DESTINATION_TITLE = "Title"
        private var KEY_SHOW_CLOSE = "showclose"
        private var KEY_SHOW_TITLE = "showtitle"
        private var KEY_BACK_CONFIRM = "backconfirm"
    }

    private var url: String = ""
    private var title: String = ""

    private var backConfirm = false
    /**
     * -1 means no back press has been recorded yet while confirmation is on.
     */
    private var lastBackPressTime: Long = -1

    private val webView: ItemBuyWebView by lazy { findViewById<ItemBuyWebView>(R.id.webview) }
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar) }
    /**
     * Each button gets its click listener on first access, so the visibility assignments in
     * onCreate are what register all five listeners.
     */
    private val closeBtn: ImageView by lazy { findViewById<ImageView>(R.id.close).also { it.setOnClickListener(this) } }
    private val previousBtn: ImageView by lazy { findViewById<ImageView>(R.id.previous).also { it.setOnClickListener(this) } }
    private val nextBtn: ImageView by lazy { findViewById<ImageView>(R.id.next).also { it.setOnClickListener(this) } }
    private val reloadBtn: ImageView by lazy { findViewById<ImageView>(R.id.reload).also { it.setOnClickListener(this) } }
    private val shareBtn: ImageView by lazy { findViewById<ImageView>(R.id.share).also { it.setOnClickListener(this) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting the result up front means the caller receives RESULT_OK however this screen
        // closes.
        setResult(RESULT_OK)

        setupWindow(1)

        setContentView(R.layout.activity_item_details_buy)

        if (intent.getBooleanExtra(KEY_SHOW_TITLE, false)) {
            actionBar?.show()
        } else {
            actionBar?.hide()
        }

        // The close button shows unless the extra is explicitly false, while the title bar stays
        // hidden unless its extra is true.
        val showCloseButton = intent.getBooleanExtra(KEY_SHOW_CLOSE, true)
        closeBtn.visibility = if (showCloseButton) View.VISIBLE else View.GONE
        previousBtn.visibility = View.VISIBLE
        nextBtn.visibility = View.VISIBLE
        reloadBtn.visibility = View.VISIBLE
        shareBtn.visibility = View.VISIBLE

        // Passing the current field as the default keeps confirmation off when the extra is
        // absent.
        backConfirm = intent.getBooleanExtra(KEY_BACK_CONFIRM, backConfirm)

        initWebView()
        startCookieSync()
    }

    private fun initWebView() {

        webView.apply {
            requestFocus(View.FOCUS_DOWN)
            settings.apply {
                javaScriptEnabled = true
                setSupportZoom(true)
                builtInZoomControls = true
                useWideViewPort = true
                domStorageEnabled = true
                loadWithOverviewMode = true
            }

        }


        url = intent.getStringExtra(INTENT_KEY_DESTINATION_URL)
        title = intent.getStringExtra(INTENT_KEY_DESTINATION_TITLE)

        webView.loadUrl(url)

        webView.webViewClient = BrowserWebViewClient(this)

        webView.webChromeClient = object : WebChromeClient() {
            // Progress runs from 0 to 100, and the window progress scale runs to 10000, so 37
            // becomes 3700. The bar reappears on any update after it was hidden, and at exactly
            // 100 it hides again and the title switches from "Loading..." to the page title.
            override fun onProgressChanged(webView: WebView, progress: Int) {
                setTitle("Loading...")
                setProgress(progress * 100)
                if (progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }

                progressBar.progress = progress

                if (progress == 100) {
                    progressBar.visibility = View.GONE
                    setTitle(webView.title)
                }
            }
        }
    }

    /**
     * Returns whether a history step was taken, which lets onBackPressed fall through to leaving
     * only when the WebView cannot go back.
     */
    private fun goBack2(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return false
    }

    private fun goForward2(): Boolean {
        if (webView.canGoForward()) {
            webView.goForward()
            return true
        }

        return false
    }

    private fun reloadPage() {
        webView.reload()
    }

    /**
     * The shared text is a fixed prefix followed directly by the title and then the URL, with no
     * separator between the title and the URL.
     */
    private fun shareUrl() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, "AISCAN $title$url")
        share.type = "text/plain"
        startActivity(share)
    }

    /**
     * createInstance has to run before getInstance, and onPause and onResume rely on this instance
     * existing.
     */
    private fun startCookieSync() {
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().startSync()
    }

    override fun onPause() {
        super.onPause()

        CookieSyncManager.getInstance().stopSync()
        WebViewUtils.onPause(webView, isFinishing)
    }

    override fun onResume() {
        super.onResume()

        CookieSyncManager.getInstance().startSync()
        webView.onResume()
    }

    override fun finish() {
        // Removes every child of the window's decor view, detaching the WebView and the controls
        // before the activity finishes. onDestroy later destroys the WebView itself.
        val contentParent = window.decorView as ViewGroup
        contentParent.removeAllViews()

        super.finish()
    }

    /**
     * With confirmation on, a press at 10000 ms records the time and shows the toast. A second
     * press at 12000 ms is 2000 ms later and not over 3000, so the screen closes. A press at 14000
     * ms instead would be 4000 ms later, so it only restarts the window.
     */
    override fun onBackPressed() {
        if (goBack2().not()) {
            if (backConfirm.not()) {
                super.onBackPressed()
            } else {
                // a second press within 3 seconds is needed to leave
                val time = System.currentTimeMillis()
                if (lastBackPressTime == -1L) {
                    lastBackPressTime = time
                    Toast.makeText(this@ItemDetailsBuyActivity, "Press again to exit", Toast.LENGTH_SHORT).show()
                } else if ((time - lastBackPressTime) > 3000) {
                    lastBackPressTime = time
                    Toast.makeText(this@ItemDetailsBuyActivity, "Press again to exit", Toast.LENGTH_SHORT).show()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed after super.onDestroy, once finish has already detached it from
        // the window.
        super.onDestroy()
        webView.destroy()
    }

    /**
     * The previous and next buttons ignore the Boolean result, so a tap does nothing when there is
     * no history in that direction.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                // Close opens MainActivity before finishing, rather than returning to the
                // previous screen.
                MainActivity.start(this@ItemDetailsBuyActivity, false, -1)
                finish()
            }
            R.id.previous -> {
                goBack2()
            }
            R.id.next -> {
                goForward2()
            }
            R.id.reload -> {
                reloadPage()
            }
            R.id.share -> {
                shareUrl()
            }
        }
    }

    /**
     * Holds the activity so that load errors can reach its reload button.
     */
    class BrowserWebViewClient(private val mMoPubBrowser: ItemDetailsBuyActivity) : WebViewClient() {

        companion object {
            private val TAG = BrowserWebViewClient::class.java.name
            private val urlHandlers = listOf(
                    UrlHandlers.firstUrlHandler(),
                    UrlHandlers.secondUrlHandler(),
                    UrlHandlers.thirdUrlHandler(),
                    UrlHandlers.fourthUrlHandler(),
                    UrlHandlers.fifthUrlHandler(),
                    UrlHandlers.sixthUrlHandler()
            )
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        /**
         * This legacy overload logs the error description and makes the reload button visible.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Logger.log(TAG, "error: $description")
            mMoPubBrowser.reloadBtn.visibility = View.VISIBLE
        }

        /**
         * Cancelling the handler stops the load for any certificate error, so such pages are never
         * shown.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }
}

/*
 * Wraps an AdManager load with an optional loading dialog and a timeout. Call showLoading before
 * load so the dialog and its timeout handler exist. load relays callbacks to the caller's
 * listener, and once timedOut is set it passes on no errors and skips the auto-show. showCached
 * and cancel both act on the requestId returned by the last load.
 */
package com.Z.core.config

import android.content.Context
import com.Z.core.config.view.ConfigHost
import com.android.absbase.ui.widget.loading.LoadingDialog

class AdLoader2(private val context: Context) {
    private var requestId: String? = null
    /**
     * Set by the dialog timeout and reset on each load; while true, load errors are not passed on
     * and a fill does not call showCached.
     */
    private var timedOut: Boolean = false
    private var listener: AdListener2? = null
    private var loadingDialog: LoadingDialog? = null

    companion object {
        fun create(context: Context): AdLoader2 {
            return AdLoader2(context)
        }
    }

    fun showLoading(dialog: LoadingDialog?, timeoutMillis: Long) {
        // A null dialog argument creates a new LoadingDialog for this context, replacing any
        // earlier one.
        loadingDialog = dialog ?: LoadingDialog(context)
        loadingDialog?.setTimeoutMillis(timeoutMillis)
        loadingDialog?.listener = object : LoadingDialog.Listener {
            override fun onShow2() {

            }

            override fun onDismiss2() {

            }

            // The listener is cleared after reporting, so the caller hears only the timeout and
            // not a later error or fill.
            override fun onTimeout() {
                timedOut = true
                listener?.onError2("timeout")
                listener = null
            }
        }
    }

    fun buildRequest(unitId: String, sceneName: String): AdLoader {
        return AdManager.instance.createLoader(unitId)
            .setPlacement(sceneName)
    }

    /**
     * Always returns true; the real outcome arrives through the listener.
     */
    fun load(request: AdLoader, listener: AdListener2? = null, showOnLoad: Boolean = true): Boolean {
        loadingDialog?.show()
        this.listener = listener
        timedOut = false
        request.setListener(object : AdListener2 {
            override fun onError2(err: String) {
                if (!timedOut)
                    this@AdLoader2.listener?.onError2(err)
                // Once the listener is dropped after an error, later fill, click or show callbacks
                // reach nobody.
                this@AdLoader2.listener = null
                loadingDialog?.dismiss()
            }

            override fun onFill(obj: ConfigHost) {
                this@AdLoader2.listener?.onFill(obj)
                loadingDialog?.dismiss()
                // Example: a fill that arrives after the timeout reaches no listener, because it
                // was cleared, and is not shown.
                if (showOnLoad && !timedOut) {
                    showCached()
                }
            }

            override fun onClick(obj: ConfigHost) {
                this@AdLoader2.listener?.onClick(obj)
            }

            override fun onShow(obj: ConfigHost) {
                this@AdLoader2.listener?.onShow(obj)
                // Passes the current requestId to AdManager.remove with false once the result has
                // been shown.
                cancel()
            }

        })
        // Stored so showCached and cancel use the same request; the relay listener is attached
        // before the load starts.
        requestId = AdManager.instance.load(context, request)
        return true
    }

    fun showCached() {
        val cached = AdManager.instance.get(requestId)
        ResultPresenter.Presenter().show(context, cached)
        loadingDialog?.dismiss()
    }

    fun cancel() {
        AdManager.instance.remove(requestId, false)
    }
}

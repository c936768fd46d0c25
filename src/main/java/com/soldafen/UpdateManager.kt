/*
 * Keeps the stored update offer and decides when to show it. A push message goes through
 * handleMessage, which parses and saves it, then reloads the single instance. checkUpdate compares
 * versions. On the automatic path, it also requires a remaining count or a forced update, the
 * platform's scene flag, and an elapsed show interval. Manual checks always show a dialog.
 * showMode runs on the main thread and picks the dialog. For an update, it records the message id
 * and lowers the remaining count. After every mode it stamps the show time. The dialog's buttons
 * call openDownload and logAction.
 */
package com.soldafen

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import com.analytics.base.R
import com.android.absbase.AppContext
import com.android.absbase.ui.BaseApplication
import com.android.absbase.ui.dialog.BaseDialog
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.NetworkUtils
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.Prefs
import com.app.push.PushManager.PushMessage
import com.calsario.EventReporter
import java.lang.ref.WeakReference

/**
 * The constructor is private; instances come only from getInstance.
 */
class UpdateManager private constructor() {

    /**
     * Modes passed to showMode. MODE_UNAVAILABLE (0) shows the "no update" dialog, and
     * MODE_NO_NETWORK reuses that dialog with a network message.
     */
    private val MODE_UPDATE = 1
    private val MODE_OTHER = 2
    private val MODE_NO_NETWORK = 3
    private var MODE_UNAVAILABLE = 0

    /**
     * At most one UpdateDialog is referenced at a time; showDialog dismisses the previous one
     * before creating a new one.
     */
    private var dialog: UpdateDialog? = null
    private var updateInfo: UpdateInfo? = null

    val isDialogShowing: Boolean
        get() = dialog != null && dialog!!.isShowing

    /**
     * fromPreferences never returns null, so after construction the !! uses of updateInfo in
     * checkUpdate and shouldShowUpdate have a value.
     */
    init {
        loadUpdateInfo()
    }

    /**
     * Load update info from local preference storage
     */
    fun loadUpdateInfo() {
        updateInfo = UpdateInfo.fromPreferences()
    }

    /**
     * Start calculate versionCode of local package and online `UpdateInfo`
     *
     * @param context Activity context, suggest using activity
     * @return true if need show update
     */
    fun checkUpdate(context: Context, isAuto: Boolean = true): Boolean {
        // True when the stored offer's version is above the installed version code.
        val hasUpdate = updateInfo!!.isOlderThan(AppContext.getVersionCode())
        if (isAuto) {
            // On the automatic path, an unforced offer needs freq > 0. Each shown dialog lowers
            // freq and openDownload sets it to 0, so unforced offers stop appearing after their
            // count runs out.
            if (hasUpdate && (updateInfo!!.forcibly || updateInfo!!.freq > 0)) {
                if (shouldShowUpdate()) {
                    if (NetworkUtils.isNetworkConnected()) {
                        showMode(context, MODE_UPDATE)
                    }
                    // Returns true once the scene and interval checks pass, even when no network
                    // means no dialog was shown.
                    return true
                }
            }
        } else {
            // A manual check skips freq, scene and interval, always shows some dialog, and returns
            // false.
            when {
                hasUpdate -> {
                    if (NetworkUtils.isNetworkConnected()) {
                        showMode(context, MODE_UPDATE)
                    } else {
                        showMode(context, MODE_NO_NETWORK)
                    }
                }
                else -> showMode(context, MODE_UNAVAILABLE)
            }
        }
        return false
    }

    /**
     * 是否应该弹窗
     *
     * @return boolean
     */
    private fun shouldShowUpdate(): Boolean {
        // The platform check picks which scene flag the offer must carry: flag 4 when it is true,
        // flag 2 otherwise. Both cases also need the interval to have passed.
        return if (BaseApplication.isGbCompatible()) {
            updateInfo!!.hasSceneFlagFour() && !isWithinInterval()
        } else {
            updateInfo!!.hasSceneFlagTwo() && !isWithinInterval()
        }
    }

    /**
     * Called at the end of showMode for every mode, so a manual check that shows "no update" also
     * restarts the interval.
     */
    fun recordShowTime() {
        getPreferences().put(lastShowTimeKey, System.currentTimeMillis())
    }

    /**
     * Without an offer-specific interval, the default of 3,600,000 ms (one hour) applies. For
     * example, a dialog shown 30 minutes ago gives 1,800,000 < 3,600,000, so the result is true
     * and automatic display is held back. With no recorded time, lastShowTime is 0, so the result
     * is false.
     */
    fun isWithinInterval(): Boolean {
        val lastShowTime = getPreferences().getLong(lastShowTimeKey, 0)
        var interval = defaultIntervalMs
        if (updateInfo?.showInterval != -1L) {
            interval = updateInfo!!.showInterval
        }
        return System.currentTimeMillis() - lastShowTime < interval
    }

    private fun showMode(context: Context, mode: Int) {
        // Dialogs are built only on the main looper's thread. Otherwise this call is handed to
        // Dispatcher with no delay and does nothing more here.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            Dispatcher.post(Runnable { showMode(context, mode) }, 0L, 1)
            return
        }

        // The current activity, if its weak reference is still set, is used instead of the passed
        // context.
        val currentActivity: Activity? = AppContext.getCurrentActivity()?.let { return@let it.get() }
        @Suppress("NAME_SHADOWING") val context = currentActivity ?: context

        if (mode == MODE_UNAVAILABLE) {
            NoUpdateDialog(context).show()
        } else if (mode == MODE_UPDATE) {
            // The handled message id goes to the default Prefs store, not the "update" store used
            // for the offer and the show time.
            Prefs.get().put(lastHandleMsgIdKey, updateInfo!!.msgId)
            // The count is lowered before the dialog shows. For example, freq 1 becomes 0, so the
            // next automatic check skips an unforced offer.
            updateInfo!!.updateFreq(updateInfo!!.freq - 1)
            showDialog(context)
        } else if (mode == MODE_NO_NETWORK) {
            val d = NoUpdateDialog(context)
            d.setMessage(R.string.no_network)
            d.show()
        }
        recordShowTime()
    }

    /**
     * Any dialog still open is closed first. Nothing is shown while updateInfo is null.
     */
    fun showDialog(context: Context) {
        dismissDialog()
        if (updateInfo != null) {
            dialog = UpdateDialog(context, updateInfo!!)
            dialog!!.show()
        }
    }

    /**
     * The dialog field is cleared even when the dialog was not showing, so isDialogShowing is
     * false afterwards.
     */
    fun dismissDialog() {
        if (isDialogShowing) {
            dialog?.dismiss()
        }
        dialog = null
    }

    /**
     * Shows the offer's title, body and button texts. It works on the UpdateInfo it was given,
     * which openDownload and logAction receive unchanged.
     */
    private inner class UpdateDialog(context: Context, private val updateInfo: UpdateInfo) : BaseDialog(context) {
        private var okButton: View? = null
        private var divider: View? = null
        private var cancelButton: View? = null
        private var closeButton: View? = null


        protected override fun windowType(): Int {
            return WindowManager.LayoutParams.TYPE_TOAST
        }

        override fun initViews(context: Context) {
            super.initViews(context)

            setContentView(R.layout.update_available_layout)
            rootView = findViewById<View>(R.id.root_view)
            okButton = findViewById<View>(R.id.btn_ok)
            cancelButton = findViewById<View>(R.id.btn_cancel)
            closeButton = findViewById<View>(R.id.btn_close)
            divider = findViewById<View>(R.id.divider)
            contentView = findViewById(R.id.tv_body)
            contentView.movementMethod = ScrollingMovementMethod.getInstance()
            titleView = findViewById(R.id.tv_title)

            // Download sets freq to 0 through openDownload, logs "download" and dismisses. dismiss
            // does not fire the cancel listener, so no "cancel" event is logged for this path.
            okButton!!.setOnClickListener { _ ->
                openDownload(getContext(), updateInfo)
                logAction(downloadAction, updateInfo)
                dismiss()
            }

            // The cancel and close buttons both go through cancel(), which fires the cancel
            // listener below. That listener is the single place that logs "cancel".
            val cancelClickListener = View.OnClickListener { _ ->
                cancel()
            }
            cancelButton?.setOnClickListener(cancelClickListener)
            closeButton?.setOnClickListener(cancelClickListener)
            setOnCancelListener { _ ->
                logAction(cancelAction, updateInfo)
            }
        }

        /**
         * Logs "show" each time the dialog is shown.
         */
        override fun show() {
            super.show()
            logAction(showAction, updateInfo)
        }

        init {
            // Builds the views now (BaseDialog's hooks run on create), so they can be filled in.
            create()
            // An empty title hides the title view instead of leaving a blank row.
            val hasTitle = !TextUtils.isEmpty(updateInfo.title)
            if (hasTitle) {
                titleView.visibility = View.VISIBLE
                setTitle(updateInfo.title)
            } else {
                titleView.visibility = View.GONE
            }
            setContent(updateInfo.body)

            // The layout's own OK text stays unless the button is a TextView and the offer
            // supplies non-empty text.
            val okText = updateInfo.okText
            if (okButton is TextView) {
                if (!TextUtils.isEmpty(okText)) {
                    (okButton as TextView).text = okText
                }
            }

            // 默认
            divider?.visibility = View.GONE

            when {

                // if updateInfo.forcibly equals to true
                // we need hidden Cancel button
                updateInfo.forcibly -> {
                    if (context is Activity) {
                        setCancelable(true)
                        setCanceledOnTouchOutside(false)
                    }
                    cancelButton?.visibility = View.GONE
                    closeButton?.visibility = View.GONE
                    setOnKeyListener(object : DialogInterface.OnKeyListener {
                        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                            return if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                                if (context is Activity) {
                                    context.moveTaskToBack(true)
                                }
                                true
                            } else false
                        }
                    })
                    // Returning false from the first pre-draw callback cancels that drawing pass.
                    // The listener removes itself first, so later passes draw normally.
                    rootView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            rootView.viewTreeObserver.removeOnPreDrawListener(this)
                            return false
                        }
                    })
                }

                // else if updateInfo.cancelText equals to empty string ?
                // we need hidden Cancel button
                // else we show it
                else -> {
                    // An empty cancelText shows only the close button. A non-empty one shows the
                    // cancel button with that text and hides close.
                    val cancelText = updateInfo.cancelText
                    if (TextUtils.isEmpty(cancelText)) {
                        cancelButton?.visibility = View.GONE
                        closeButton?.visibility = View.VISIBLE
                    } else {
                        cancelButton?.visibility = View.VISIBLE
                        if ((cancelButton is TextView)) {
                            if (!TextUtils.isEmpty(cancelText)) {
                                (cancelButton as TextView).text = cancelText
                            }
                        }
                        closeButton?.visibility = View.GONE
                    }
                }

            }
        }

    }

    /**
     * Serves both the "no update" and the "no network" cases. setMessage dereferences bodyText, so
     * it relies on initViews having set it.
     */
    private inner class NoUpdateDialog internal constructor(context: Context) : BaseDialog(context) {
        private var bodyText: TextView? = null
        private var okButton: View? = null

        override fun initViews(context: Context) {
            super.initViews(context)

            setContentView(R.layout.update_unavailable_layout)
            rootView = findViewById<View>(R.id.root_view)
            bodyText = findViewById(R.id.tv_body)
            okButton = findViewById<View>(R.id.btn_ok)
            okButton!!.setOnClickListener { dismiss() }
        }

        protected override fun windowType(): Int {
            return WindowManager.LayoutParams.TYPE_TOAST
        }

        fun setMessage(resId: Int) {
            bodyText!!.setText(resId)
        }
    }

    /**
     * Keys, event names and the weakly held singleton shared by all instances and dialogs.
     */
    companion object UpdateManagerHelper {

        private val TAG = UpdateManager::class.java.name

        private val lastUpdateTimeKey = "lastUpdateTime"
        private var lastShowTimeKey = "lastShowUpdateTime"
        private var lastHandleMsgIdKey = "lastUpdateHandleMsgId"
        private var moduleNameKey = "appupdate"
        private var showAction = "show"
        /**
         * The instance is held only weakly. Once nothing else references it, the next getInstance
         * builds a fresh one from preferences, and the old dialog reference is not carried over.
         */
        private var instanceRef: java.lang.ref.WeakReference<UpdateManager> = WeakReference(null)
        private var downloadAction = "download"
        private var cancelAction = "cancel"
        private const val EIGHT_HOURS_MS = (1000 * 60 * 60 * 8).toLong()
        private const val FOUR_HOURS_MS = (1000 * 60 * 60 * 4).toLong()
        /**
         * The fallback show interval of 1000 * 60 * 60 = 3,600,000 ms, used when the offer's
         * showInterval is -1.
         */
        private var defaultIntervalMs = (1000 * 60 * 60).toLong()

        /**
         * Synchronized so two threads racing on a cleared reference create only one instance.
         */
        @Synchronized
        fun getInstance(): UpdateManager {
            var ins: UpdateManager? = instanceRef.get()
            if (null == ins) {
                ins = UpdateManager()
                instanceRef = WeakReference(ins)
            }
            return ins
        }

        /**
         * Overwrites every stored offer field with the message's values, defaults included, then
         * refreshes the singleton. Nothing is shown here; display waits for checkUpdate.
         */
        fun handleMessage(msg: PushMessage) {
            val info: UpdateInfo = UpdateInfo.fromMessage(msg)
            info.save()
            getInstance().loadUpdateInfo()
        }

        /**
         * The named "update" store holds every UpdateInfo field and the last show time.
         */
        fun getPreferences(): Prefs {
            return Prefs.get("update")
        }

        fun openDownload(context: Context, b: UpdateInfo?) {
            if (b == null) return
            b.updateFreq(0)
            var url = b.url
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http://", ignoreCase = true)
                        && !url.startsWith("https://", ignoreCase = true)) {
                    url = "http://$url"
                }
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                val packageName = b.packageName
                PackageUtils.openPlayStore(if (TextUtils.isEmpty(packageName)) AppContext.getAppPackageName() else packageName)
            }
        }

        /**
         * Reports under the "appupdate" module, passing the action as two arguments plus the
         * offer's msgId.
         */
        private fun logAction(action: String, b: UpdateInfo) {
            EventReporter.logEvent(moduleNameKey, "action", action, action, b.msgId)
        }
    }
}

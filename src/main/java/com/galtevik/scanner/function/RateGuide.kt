/*
 * Decides whether to show a rate-the-app dialog and, if so, shows it through the inherited helper
 * and reports what the user does with it. Options.show runs decideRateGuide, which needs the rate
 * config's isArEnabled flag and then shouldShowRateGuide's checks, and hands the resulting code to
 * showRateGuide. The object's init sets the feedback app name and address on FeedbackHelper, and
 * every event goes through trackEvent, which appends the referrer source and resolved id.
 */
package com.galtevik.scanner.function

import android.content.Context
import android.net.ConnectivityManager
import com.Z.core.AppInfoProvider
import com.Z.core.FeedbackHelper
import com.Z.core.InstallTimeTracker
import com.Z.core.RateDialog
import com.welviza.ReferrerTracker
import com.android.absbase.AppContext
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.calsario.EventReporter

/**
 * <p>
 * Guide user to rate for the app.
 *
 */
object RateGuide : RateDialog() {
    /**
     * Codes passed from decideRateGuide to showRateGuide; only a value equal to RESULT_SHOW makes
     * showRateGuide open the dialog.
     */
    private const val RESULT_SKIP = 0
    private var RESULT_SHOW = 1

    /**
     * Per-call settings for one show; setForceShow returns the same instance so it can be chained
     * before show.
     */
    class Options {
        private var _forceShow: Boolean = false
        /**
         * When true, shouldShowRateGuide returns true at once, before any other check.
         */
        private var _enabled = false
        /**
         * Only store rating reaches this callback; handleStoreRate calls it and ignores its return
         * value.
         */
        private var _callback: RateListener? = null

        val enabled: Boolean
            get() = _enabled

        val callback: RateListener?
            get() = _callback

        private var source: String = AppContext.getAppPackageName()

        val forceShow: Boolean get() = _forceShow

        fun setForceShow(forceShow: Boolean): Options {
            this._forceShow = forceShow
            return this
        }

        /**
         * True means the dialog was requested, not that the user rated.
         */
        fun show(context: Context): Boolean {
            return showRateGuide(
                context, decideRateGuide(context, this), this
            )
        }
    }

    init {
        val appName = AppContext.getAppContext().getString(R.string.app_name2)
        FeedbackHelper.feedbackAppName = appName
        FeedbackHelper.feedbackEmail = "feedback@mail.example"
        RESULT_SHOW = 1
    }


    /**
     * Reports the event with the user source and country appended.
     * @param eventName Name of the event to report
     */
    private fun trackEvent(eventName: String, vararg extras: String) {
        // Extras are name/value pairs and two more pairs follow them, so trackEvent("x", "star",
        // "5") sends star=5, buyusersource=<source or unknown>, country=<id or unknown>.
        val write = extras.toMutableList()
        write.add("buyusersource")
        write.add(ReferrerTracker.instance.source ?: "unknown")
        write.add("country")
        write.add(AppInfoProvider.resolveId() ?: "unknown")
        EventReporter.logEvent(eventName, *write.toTypedArray())
    }

    /**
     * False for a null context or no active network; true only when the active network reports
     * connected.
     */
    private fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val mConnectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            if (mConnectivityManager != null) {
                val mNetworkInfo = mConnectivityManager.activeNetworkInfo
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isConnected
                }
            }
        }
        return false
    }

    private fun shouldShowRateGuide(
        context: Context,
        enabled: Boolean,
        forceShow: Boolean
    ): Boolean {
        // Checks run in order and the first that decides wins: enabled forces true, then
        // shouldRateAgain, no network or the same version each force false.
        if (enabled) {
            return true
        }

        if (helper.shouldRateAgain()) {
            return false
        }

        if (!isNetworkConnected(AppContext.getAppContext())) {
            return false
        }

        if (helper.isSameVersion(context.packageName)) {
            return false
        }

        val currentTime = System.currentTimeMillis()
        // Unless forced, a fresh install waits: if the update time is unknown (0) or under 24
        // hours (86,400,000 ms) old and fewer than 2 sessions have run, skip. E.g. updated 3 hours
        // ago with sessionCount 1 gives false, while sessionCount 2 passes.
        if (!forceShow) {
            val appInstallTime = InstallTimeTracker.getUpdateTime()
            if ((appInstallTime == 0L || currentTime - appInstallTime < 24 * 3600 * 1000) &&
                ScannerPrefs.sessionCount < 2
            ) {
                return false
            }
        }

        // Final gate: only a rateCount of 0 or 1 lets the dialog show.
        return helper.rateCount < 2
    }

    private fun decideRateGuide(context: Context, options: Options): Int {
        val rateConfig = helper.getRateConfig()
        // A null config counts as disabled, since null == true is false.
        if (rateConfig?.isArEnabled == true && shouldShowRateGuide(
                context,
                options.enabled,
                options.forceShow
            )
        ) {
            return RESULT_SHOW
        }
        return RESULT_SKIP
    }

    private fun showRateGuide(context: Context, result: Int, options: Options): Boolean {
        if (RESULT_SHOW == result) {
            // Every handler reports an event and returns false; any star rating, whatever its
            // value, also opens feedback with this context.
            helper.showRateDialog(context, AppContext.getAppPackageName(), object : RateListener {
                override fun onShown() {
                    trackEvent("rate_guide_show")
                }

                override fun handleStoreRate(): Boolean {
                    trackEvent("rate_guide_accept")
                    options.callback?.handleStoreRate()
                    return false
                }

                override fun handleStarRating(rate: Int): Boolean {
                    trackEvent(
                        "rate_guide_start",
                        "star", rate.toString()
                    )
                    FeedbackHelper.sendFeedback(context)
                    return false
                }

                override fun handleLater(): Boolean {
                    trackEvent("rate_guide_unaccept")
                    return false
                }
            })
            return true
        }
        return false
    }
}

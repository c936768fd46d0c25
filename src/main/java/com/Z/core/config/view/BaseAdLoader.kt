/*
 * Runs the lifecycle of a single ad request. setName checks switches and the unit id, starts a
 * timeout timer, then calls requestAd and the subclass doLoad on the main thread. Subclasses
 * report results through onLoaded, onError2, onShow, onClick2, onRewarded2 and onClose, which
 * forward to the single listener, log analytics events and move the integer state. After a
 * timeout, state 7 makes a late load or error release the loader instead of being delivered.
 * destroy2 resets all fields and passes the ad object to destroyAd.
 */
package com.Z.core.config.view

import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.Z.core.StubConfig
import com.welviza.ReferrerTracker
import com.Z.core.config.AdListener2
import com.android.absbase.helper.log.AppLog
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.async.AsyncExecutor
import com.calsario.EventReporter
import java.util.Timer
import java.util.TimerTask

abstract class BaseAdLoader(private val options: AdOptions? = null): ConfigHost {

    companion object {
        private val TAG = BaseAdLoader::class.java.name
    }

    private val debug = DebugUtils.isDebuggable() || StubConfig.isEnabled()

    open var requestId: String? = null
        protected set
    /**
     * Values assigned here: 1 loading, 2 error, 3 loaded, 4 shown, 5 clicked, 6 closed or
     * released, 7 timed out.
     */
    var state: Int = 0
        private set

    /**
     * A value of zero or less disables the timeout timer in setName.
     */
    private var timeoutMillis: Long = 30 * 1000L

    protected var adObject: Any? = null
        private set

    private var placementId: String? = null
    private var adUnitId: String? = null
    private var listener: AdCallback? = null

    private var clicked = false
    private var shown = false

    /**
     * Set in onLoaded and read by isValid; 0 after release.
     */
    private var loadedTime = 0L
    val isShown: Boolean
        get() = shown

    protected val isDebug: Boolean
        get() = debug

    /**
     * False only when the stub config is enabled and its value for logPrefix is "false"; with the
     * base type 0 that key is "0".
     */
    protected val isSwitchedOn: Boolean
        get() = !StubConfig.isEnabled() || !TextUtils.equals(StubConfig.getValue(logPrefix), "false")

    /**
     * The ad type as text, used as the prefix of every log line and analytics label.
     */
    val logPrefix: String
        get() = "$type"

    private var timeoutTimer: Timer? = null

    // A loaded ad stays valid for 45 minutes.
    open val isValid: Boolean
        get() {
            if (adObject == null) {
                if (isDebug) {
                    AppLog.log(TAG, "$logPrefix<$placementId> invalid: object is null")
                }
                return false
            }
            // The limit is 2,700,000 ms and the comparison is strict, so an ad loaded at time t is
            // already invalid at t + 2,700,000.
            val valid = System.currentTimeMillis() - loadedTime < 45 * 60 * 1000
            if (isDebug) {
                AppLog.log(TAG, "$logPrefix<$placementId> valid status: $valid")
            }
            return valid
        }

    fun setTimeoutMillis(timeoutMillis: Long) {
        this.timeoutMillis = timeoutMillis
    }

    /**
     * On the main thread the runnable runs synchronously; on any other thread it is posted with no
     * delay, so the caller cannot assume it has finished.
     */
    protected fun runOnMainThread(runnable: Runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            AsyncExecutor.postOnMainThread(runnable, 0L)
        }
    }

    protected fun runDelayed(runnable: Runnable, delay: Long) {
        AsyncExecutor.postOnMainThread(runnable, delay)
    }

    override val type: Int
        get() = 0

    /**
     * The three rejection branches report through onError2 without changing state or starting a
     * timer.
     */
    override fun setName(unitId: String) {
        if (!isSwitchedOn) {
            onError2("switch off")
        } else if (!FeatureToggle.isEnabled(type)) {
            onError2("config switch off")
        } else if (TextUtils.isEmpty(unitId)) {
            onError2("unit id is null")
        } else {
            // state and requestId are set before the timer and requestAd so that the timeout and
            // request events carry this id.
            state = 1
            requestId = unitId
            if (isDebug) {
                AppLog.log(TAG, "$logPrefix<$placementId>" + " load  " + (requestId ?: "null"))
            }
            if (timeoutMillis > 0) {
                try {
                    timeoutTimer = Timer()
                    timeoutTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            // The timer thread does not call onTimeout directly; it posts it
                            // through Dispatcher and then cancels its own timer.
                            Dispatcher.post(object : Dispatcher(1) {
                                override fun run() {
                                    onTimeout()
                                }
                            })
                            cancelTimer()
                        }
                    }, timeoutMillis)
                } catch (throwable: Throwable) {
                    Logger.logException(throwable)
                }
            }
            // Any exception from requestAd or doLoad becomes a normal error report.
            runOnMainThread(object : Runnable {
                override fun run() {
                    try {
                        requestAd()
                        doLoad()
                    } catch (exception: Exception) {
                        onError2(exception.toString())
                        if (isDebug) {
                            AppLog.logError(TAG, "load error: $exception")
                        }
                    }
                }
            })
        }
    }

    /**
     * The ad object is captured before the field is cleared, so destroyAd may run later on the
     * main thread while the fields below are already reset.
     */
    private fun release() {
        adObject?.let {object1 ->
            runOnMainThread(object : Runnable {
                override fun run() {
                    try {
                        destroyAd(object1)
                    } catch (exception: Exception) {
                        if (isDebug) {
                            AppLog.logError(TAG, "destory error: $exception")
                        }
                    }
                }
            })
        }
        listener = null
        requestId = null
        adObject = null
        state = 6
        shown = false
        clicked = false
        loadedTime = 0L
        // Cancelling here stops a pending timeout from firing after the loader has been released.
        cancelTimer()
    }

    open fun isAvailableIn(parentView: ViewGroup): Boolean {
        return false
    }

    open fun destroy2() {
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> destroy  $requestId")
        }
        release()
    }

    /**
     * Synchronized because the timer thread and the caller's thread can both reach it.
     */
    @Synchronized
    private fun cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer?.cancel()
            timeoutTimer = null
        }
    }

    fun setListener(listener: AdCallback) {
        this.listener = listener
    }

    /**
     * Replaces any listener given to setListener; every forward does nothing when cb is null.
     */
    fun setCallback(cb: AdListener2?) {
        listener = object : AdCallback {
            override fun callback(loader: BaseAdLoader) {
                cb?.onLoaded(this@BaseAdLoader)
            }

            override fun setText(errorMsg: String) {
                cb?.onError2(errorMsg)
            }

            override fun setTextColor(type: String, value: Int) {
                cb?.onRewarded2(type, value)
            }

            override fun onClose() {
                cb?.onClick(this@BaseAdLoader)
            }

            override fun onShow() {
                cb?.onClose(this@BaseAdLoader)
            }

            override fun onHide() {
                cb?.onShow(this@BaseAdLoader)
            }

            override fun onClick() {
                cb?.onRequest()
            }
        }
    }

    protected fun requestAd() {
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> request $requestId")
        }
        trackEvent(requestId, "request")
        listener?.onClick()
    }

    /**
     * State 7 means the timeout already reported an error, so a late result releases the loader
     * and the listener hears nothing more.
     */
    protected open fun onLoaded(obj: Any) {
        if (state == 7) {
            release()
            return
        }
        // The timer is cancelled first so a timeout cannot follow a successful load.
        cancelTimer()
        shown = false
        clicked = false
        loadedTime = System.currentTimeMillis()
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> loaded ${obj::class.java.name}  " + " $requestId")
        }
        trackEvent(requestId, "fill")
        state = 3
        adObject = obj
        listener?.callback(this)
    }

    /**
     * A late error after a timeout is dropped the same way as a late load.
     */
    protected fun onError2(errorMsg: String) {
        if (state == 7) {
            release()
            return
        }
        cancelTimer()
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> error [$errorMsg] $requestId")
        }
        trackError(requestId, errorMsg)
        state = 2
        listener?.setText(errorMsg)
    }

    /**
     * onError2 runs while state is not yet 7, so the timeout error is reported; setting 7
     * afterwards marks any later result as late.
     */
    protected fun onTimeout() {
        cancelTimer()
        onError2("timeout")
        state = 7
    }

    /**
     * Only the first click is tracked and forwarded; clicked is set after the listener call. A
     * click on an ad older than the isValid limit also logs "expired".
     */
    protected fun onClick2() {
        if (clicked) {
            if (isDebug) {
                AppLog.log(TAG, "$logPrefix<$placementId> has been clicked  $requestId")
            }
            return
        }
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> clicked  $requestId")
        }
        trackEvent(requestId, "click")
        if (!isValid) {
            trackEvent(requestId, "expired")
        }
        state = 5
        listener?.onClose()
        clicked = true
    }

    /**
     * Synchronized so the shown check and set hold even when show callbacks come from several
     * threads; repeats are only logged.
     */
    @Synchronized
    protected fun onShow() {
        if (shown) {
            if (isDebug) {
                AppLog.log(TAG, "$logPrefix<$placementId> has been show  $requestId")
            }
            return
        }
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> show  $requestId")
        }
        trackEvent(requestId, "show")
        state = 4
        listener?.onHide()
        shown = true
    }

    /**
     * Leaves state unchanged and has no repeat guard, so every reward is tracked and forwarded.
     */
    protected fun onRewarded2(type: String, value: Int) {
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> rewarded  $requestId")
        }
        trackEvent(requestId, "rewarded")
        listener?.setTextColor(type, value)
    }

    /**
     * Sets state 6 but does not release the ad object; that happens only in destroy2.
     */
    protected fun onClose() {
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> close  $requestId")
        }
        state = 6
        listener?.onShow()
    }

    /**
     * The base versions of registerView, unregisterView2 and onUserClick only log; subclasses add
     * the real behavior.
     */
    open fun registerView(
        parentView: View,
        iconView: View?,
        clickableViews: List<View?>?,
        uiHolder: AdViewHolder?
    ) {
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> registerView  $requestId")
        }
    }

    open fun unregisterView2() {
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> unregisterView  $requestId")
        }
    }

    open fun onUserClick() {
        if (isDebug) {
            AppLog.log(TAG, "$logPrefix<$placementId> userClickAction  $requestId")
        }
    }

    /**
     * With type 0, category "abc" and event "fill", the label is "0_[abc]_fill" and the event name
     * "0_fill"; a null category appears as "[null]".
     */
    fun trackEvent(category: String?, event: String) {
        val prefix = logPrefix
        val isBuyUser = ReferrerTracker.instance.isBuyUser.toString()
        val buyUser = ReferrerTracker.instance.source ?: "unknown"
        val label = "${prefix}_[${category}]_$event"
        val event1 = "${prefix}_$event"
        EventReporter.logEventWithCategory(
            "ad",
            "source",
            "usertype",
            isBuyUser,
            "buyuser",
            buyUser,
            "uid",
            label,
            "source",
            event1
        )
    }

    fun trackError(category: String?, errorMsg: String) {
        var errorMsg = errorMsg
        val prefix = logPrefix
        // An empty message is logged as "error_null", giving for example "0_error_null".
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "error_null"
        }
        val isBuyUser = ReferrerTracker.instance.isBuyUser.toString()
        val buyUser = ReferrerTracker.instance.source ?: "unknown"
        EventReporter.logEventWithCategory(
            "ad",
            "source",
            "usertype",
            isBuyUser,
            "buyuser",
            buyUser,
            "error",
            "${prefix}_$errorMsg"
        )
    }

    /**
     * Called on the main thread after requestAd; it must later report through onLoaded or
     * onError2, or the timeout reports instead.
     */
    protected abstract fun doLoad()

    /**
     * Receives the object captured by release, on the main thread; exceptions are caught and only
     * logged.
     */
    protected abstract fun destroyAd(adObject: Any)

    fun setPlacementId(adPlacement: String?) {
        placementId = adPlacement
    }

    fun setAdUnitId(adScene: String?) {
        adUnitId = adScene
    }
}

/*
 * Runs one scene's ad through load, show and teardown. loadWithListener builds a native request
 * tagged with the scene name and timeout, wraps the caller's listener with analytics events and
 * frequency bookkeeping, and keeps the id the default AdManager returns; isLoaded, show and clear
 * look the ad up by that id. show registers lifecycle callbacks so the ad activity that starts is
 * remembered, and release finishes that activity, unregisters the callbacks, runs the done
 * callback and cancels any pending timeout. release is reached on close, on ad activity
 * destruction, on a failed show or on the timeout.
 */
package com.galtevik.scanner.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.Z.core.AnalyticsTracker
import com.Z.core.Result
import com.Z.core.config.AdListener2
import com.Z.core.config.AdManager
import com.Z.core.config.AdLoader as AdRequest
import com.Z.core.config.ResultPresenter
import com.Z.core.config.view.ConfigHost
import com.android.absbase.AppContext
import java.lang.ref.WeakReference

/**
 * Loads and shows a scene ad through AdManager and ResultPresenter.
 */
class AdLoader(private val sceneName: String) {
    companion object

    private var activityRef: WeakReference<Activity>? = null
    private var onDone: Runnable? = null
    private var timeoutMs: Long = 0
    private var adId: String = ""

    /**
     * Any message on this main-looper handler triggers release; show posts one with a 10 second
     * delay.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper(), Handler.Callback {
        release()
        true
    })

    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity?, b: Bundle?) {}
            // Only activities AdManager reports as ad activities are kept, through a weak
            // reference so the activity is not held alive.
            override fun onActivityStarted(a: Activity?) {
                if (a != null && AdManager.instance.isAdActivity(a)) {
                    activityRef = WeakReference(a)
                }
            }
            override fun onActivityResumed(a: Activity?) {}
            override fun onActivityPaused(a: Activity?) {}
            override fun onActivityStopped(a: Activity?) {}
            override fun onActivitySaveInstanceState(a: Activity?, b: Bundle?) {}
            override fun onActivityDestroyed(a: Activity?) {
                if (a != null && AdManager.instance.isAdActivity(a)) {
                    release()
                }
            }
        }

    fun setTimeout(t: Long) {
        timeoutMs = t
    }

    /**
     * The request interval is checked before the show frequency, and the first failing Result is
     * returned with its reason unchanged.
     */
    fun checkCanShow(): Result<Boolean, Any?> {
        // When ads are disabled, return fail so caller won't show ads
        if (!com.galtevik.scanner.ScannerPrefs.isNajEnabled) {
            return Result(false, "no need ad")
        }
        val r1 = AdFrequencyLimiter.checkRequestInterval()
        if (!r1.first) return r1
        val r2 = AdFrequencyLimiter.checkFrequency(sceneName)
        if (!r2.first) return r2
        return Result(true)
    }

    @JvmOverloads
    fun loadWithListener(unitId: String, listener: AdListener2? = null): String {
        val loader = AppContext.getAppContext()
        val source = AdRequest(unitId)
        // timeoutMs is read here, so setTimeout must be called before loading to affect this
        // request.
        source.setPlacement(sceneName).loadNative(loader).setTimeout(timeoutMs)
        source.setListener(object : AdListener2 {
            override fun onRequest() {
                AnalyticsTracker.trackEvent(sceneName + "_request", "unitid", unitId)
                listener?.onRequest()
            }

            // Only a failed request is recorded, which is what checkRequestInterval later
            // throttles with "request fail interval".
            override fun onError2(s: String) {
                AnalyticsTracker.trackEvent(sceneName + "_falid", "unitid", unitId, "reqerror", s)
                listener?.onError2(s)
                AdFrequencyLimiter.recordRequest(sceneName)
            }

            override fun onFill(host: ConfigHost) {
                source.requestId
                AnalyticsTracker.trackEvent(sceneName + "_fill", "unitid", unitId)
                listener?.onFill(host)
            }

            override fun onClick(host: ConfigHost) {
                source.requestId
                AnalyticsTracker.trackEvent(sceneName + "_click", "unitid", unitId)
                listener?.onClick(host)
            }

            override fun onShow(host: ConfigHost) {
                AnalyticsTracker.trackEvent(sceneName + "_show", "unitid", unitId)
                // Each show stamps the time and increments both the global and this scene's
                // counts.
                AdFrequencyLimiter.recordShow(sceneName)
                System.currentTimeMillis()
                listener?.onShow(host)
            }

            override fun onClose(host: ConfigHost) {
                // The caller's onClose runs before release, so it precedes the done callback.
                listener?.onClose(host)
                release()
            }

            override fun onRewarded2(s: String, i: Int) {
                super.onRewarded2(s, i)
            }
        })
        // Each call replaces adId, so isLoaded, show and clear then refer to the newest request.
        adId = AdManager.instance.getDefault().load(loader, source)
        return adId
    }

    fun isLoaded(): Boolean = AdManager.instance.getDefault().isReady(adId)

    /**
     * @param checkLoaded when true and the ad was shown, the ad is released
     * after a 10 second timeout.
     */
    fun show(
        context: Context,
        done: Runnable? = null,
        checkLoaded: Boolean = false,
    ): Boolean {
        // When ads are disabled, skip ad display and run callback directly
        if (!com.galtevik.scanner.ScannerPrefs.isNajEnabled) {
            done?.run()
            return false
        }
        onDone = done
        // Callbacks are registered only when the application context is an Application; release
        // unregisters through AppContext.
        val app = context.applicationContext as? Application
        app?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        val btResult = AdManager.instance.getDefault().getAd(adId)
        var ok = false
        if (btResult != null) {
            val presenter = ResultPresenter.Presenter()
                .setOption(false)
            ok = presenter.show(context, btResult)
        }
        // ok is false when no ad exists for adId or the presenter does not show it; release then
        // runs done at once. With checkLoaded, release follows 10 seconds after a show unless
        // close or activity destruction comes first.
        if (!ok) {
            release()
        } else if (checkLoaded) {
            timeoutHandler.sendEmptyMessageDelayed(0, 10000)
        }
        return ok
    }

    fun clear() {
        AdManager.instance.getDefault().destroy(adId)
    }

    private fun release() {
        val a = activityRef?.get()
        if (a != null) {
            a.finish()
        }
        val ctx = AppContext.getAppContext()
        (ctx as? Application)?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        // onDone is cleared before running, so later releases do not run the callback a second
        // time.
        val done = onDone
        if (done != null) {
            onDone = null
            done.run()
        }
        timeoutHandler.removeCallbacksAndMessages(null)
    }

}

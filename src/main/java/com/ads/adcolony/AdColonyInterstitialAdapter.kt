/*
 * Loads a full-screen AdColony interstitial for one zone option and shows it on demand through
 * AdGate.proceed. doLoad sets up AdColony, then requests an interstitial whose listener forwards
 * fill, no fill, open, click and close to BaseAdLoader. Audio, expiry, leave-app and purchase
 * events are only logged in debug mode. proceed later shows the loaded interstitial on the main
 * thread once runWhenReady lets it run, and turns a failed show into a tracked error and a
 * teardown.
 */
package com.ads.adcolony

import android.app.Activity
import android.content.Context
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext

class AdColonyInterstitialAdapter(context: Context, private val adOption: AdColonyManager.AdColonyZoneOption) : BaseAdLoader(adOption), AdGate {

    private val logTag = AdColonyInterstitialAdapter::class.java.name
    /**
     * This context feeds both initialize in doLoad and runWhenReady in proceed.
     */
    private val context = if (context is Activity) context else AppContext.getAppContext()

    /**
     * Does nothing unless the current object is an AdColonyInterstitial and state equals 3, so a
     * call made too early or after teardown is silently dropped.
     */
    override fun proceed() {
        val ad = adObject as? AdColonyInterstitial
        if (ad != null && state == 3) {
            runOnMainThread(Runnable {
                // The show attempt is tracked before runWhenReady, so it is recorded whether or
                // not show later succeeds.
                trackEvent(requestId, "callshow")
                runWhenReady(context, Runnable {
                    try {
                        ad.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        trackError(requestId, "show error:${e.message}")
                        destroy2()
                    }
                })
            })
        }
    }

    /**
     * createSession maps type 71 to this class.
     */
    override val type: Int get() = 71

    override fun destroyAd(ad: Any) {
        (ad as? AdColonyInterstitial)?.destroy()
    }

    override fun doLoad() {
        // initialize returns false when the zoneId is null or empty or requestId is null, and the
        // load then ends with an error.
        if (!AdColonyManager.initialize(context, adOption.zoneId, requestId)) {
            onError2("init fail")
            return
        }
        val listener = object : AdColonyInterstitialListener() {
            override fun onRequestFilled(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "filled")
                // A null interstitial is ignored, with no load or error reported.
                ad?.let { onLoaded(it) }
            }

            override fun onOpened(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "opened")
                ad?.let { onShow() }
            }

            override fun onAudioStarted(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "audio started")
            }

            override fun onAudioStopped(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "audio stopped")
            }

            override fun onRequestNotFilled(zone: AdColonyZone?) {
                if (isDebug) Logger.log(logTag, "not filled")
                onError2("no filled")
            }

            override fun onExpiring(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "expiring")
            }

            override fun onLeftApplication(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "left application")
            }

            override fun onClicked(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "clicked")
                onClick2()
            }

            override fun onIAPEvent(ad: AdColonyInterstitial?, product: String?, quantity: Int) {
                if (isDebug) Logger.log(logTag, "iap event")
            }

            override fun onClosed(ad: AdColonyInterstitial?) {
                if (isDebug) Logger.log(logTag, "closed")
                onClose()
                // Close is reported before teardown.
                destroy2()
            }
        }
        val adOptions = AdColonyAdOptions()
        // initialize already rejected a null requestId, so this line runs only after that check
        // saw a non-null value.
        AdColony.requestInterstitial(requestId!!, listener, adOptions)
    }

}

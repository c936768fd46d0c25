/*
 * Loads an AdColony interstitial for a rewarded zone and reports earned rewards to BaseAdLoader.
 * doLoad sets up AdColony and registers a reward listener through a static AdColony call. It then
 * requests an interstitial whose listener forwards fill, no fill, open, click and close, while
 * other events are only logged in debug mode. proceed shows the loaded ad on the main thread, and
 * destroyAd clears the reward listener before destroying the ad.
 */
package com.ads.adcolony

import android.app.Activity
import android.content.Context
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext

class AdColonyRewardedAdapter(context: Context, private val adOption: AdColonyManager.AdColonyZoneOption) : BaseAdLoader(), Dismissible {

    private val logTag = AdColonyRewardedAdapter::class.java.name
    private val context = if (context is Activity) context else AppContext.getAppContext()

    /**
     * createSession maps type 73 to this class.
     */
    override val type: Int get() = 73

    override fun destroyAd(ad: Any) {
        // The reward listener is set on AdColony itself rather than on the ad, so it is cleared
        // here instead of being left pointing at this adapter.
        AdColony.removeRewardListener()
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
        // The reward listener is registered before the interstitial is requested, so it is already
        // in place when the ad plays.
        AdColony.setRewardListener(object : AdColonyRewardListener {
            override fun onReward(reward: AdColonyReward?) {
                if (isDebug) Logger.log(logTag, "reward: ${reward?.rewardAmount.toString()}")
                // A null reward is reported with an empty name and an amount of 1.
                onRewarded2(reward?.rewardName.orEmpty(), reward?.rewardAmount ?: 1)
            }
        })
        val adOptions = AdColonyAdOptions()
        // initialize already rejected a null requestId, so this line runs only after that check
        // saw a non-null value.
        AdColony.requestInterstitial(requestId!!, listener, adOptions)
    }

    override fun proceed() {
        val ad = adObject as? AdColonyInterstitial
        // Shows only when the object is an AdColonyInterstitial and state equals 3, and otherwise
        // the call is dropped. Here a failed show is printed and torn down with no trackEvent or
        // trackError call, and there is no runWhenReady step.
        if (ad != null && state == 3) {
            runOnMainThread(Runnable {
                try {
                    ad.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroy2()
                }
            })
        }

    }

}

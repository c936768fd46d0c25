/*
 * Loads an Audience Network rewarded video and shows it at most once per load. doLoad creates the
 * RewardedVideoAd with requestId and maps close, impression, click, error, completion and load
 * callbacks onto onClose, onShow, onClick2, onError2, onRewarded2 and onLoaded, logging each one
 * when isDebug is set. proceed shows the ad on the main thread only when it is valid and state is
 * 3. The shown flag blocks repeats until destroyAd clears it. The caller's context is used as
 * given.
 */
package com.Z.B.B.B.facebook

import android.content.Context
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible
import com.android.absbase.helper.log.Logger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class FacebookRewardedVideoAd constructor(private val context: Context, options: AudienceNetworkProvider.AdOptions) : BaseAdLoader(options), Dismissible {

    private val tag = FacebookRewardedVideoAd::class.java.name

    /**
     * Debug logs are written only when the base isDebug flag is set.
     */
    private fun isLoggingEnabled(): Boolean {
        return isDebug
    }

    override val type: Int get() {
        return 15
    }

    init {
        FacebookUtils.initialize()
    }

    /**
     * Once a RewardedVideoAd is held, validity follows the SDK's invalidation flag; otherwise the
     * base rule applies.
     */
    override val isValid: Boolean get() {
        return adObject.let {
            if (it is RewardedVideoAd) !it.isAdInvalidated else super.isValid
        }
    }

    private var shown = false

    override fun doLoad() {
        if (!FacebookUtils.isSupported()) {
            onError2(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
            return
        }
        val rewardedVideoAd = RewardedVideoAd(context, requestId)
        with(rewardedVideoAd) {
            setAdListener(object : RewardedVideoAdListener {
                override fun onRewardedVideoClosed() {
                    if (this@FacebookRewardedVideoAd.isLoggingEnabled()) {
                        Logger.d(tag, "closed")
                    }
                    notifyClosed(this@FacebookRewardedVideoAd)
                }

                override fun onLoggingImpression(ad: Ad?) {
                    if (this@FacebookRewardedVideoAd.isLoggingEnabled()) {
                        Logger.d(tag, "impression")
                    }
                    notifyImpression(this@FacebookRewardedVideoAd)
                }

                override fun onAdClicked(ad: Ad?) {
                    if (this@FacebookRewardedVideoAd.isLoggingEnabled()) {
                        Logger.d(tag, "clicked")
                    }
                    notifyClicked(this@FacebookRewardedVideoAd)
                }

                // The error path only logs and reports, with "unknown" for a null error; the ad is
                // not destroyed here.
                override fun onError(ad: Ad?, error: AdError?) {
                    if (this@FacebookRewardedVideoAd.isLoggingEnabled()) {
                        Logger.e(tag, "failed to load: ${error?.errorMessage}")
                    }
                    notifyAdError(this@FacebookRewardedVideoAd, error?.errorMessage ?: "unknown")
                }

                override fun onRewardedVideoCompleted() {
                    if (this@FacebookRewardedVideoAd.isLoggingEnabled()) {
                        Logger.d(tag, "completed")
                    }
                    // Completion pays a reward of amount 1 with an empty reward type through
                    // onRewarded2.
                    notifyReward(this@FacebookRewardedVideoAd, "", 1)
                }

                override fun onAdLoaded(ad: Ad?) {
                    if (this@FacebookRewardedVideoAd.isLoggingEnabled()) {
                        Logger.d(tag, "loaded")
                    }
                    // The RewardedVideoAd built here, not the callback's ad argument, is handed to
                    // onLoaded.
                    notifyAdLoaded(this@FacebookRewardedVideoAd, rewardedVideoAd)
                }
            })
            loadAd()
        }
    }

    override fun destroyAd(ad: Any) {
        if (ad is RewardedVideoAd) {
            ad.setAdListener(null)
            ad.destroy()
        }
        // Clearing shown lets proceed show a newly loaded ad.
        shown = false
    }

    override fun proceed() {
        val ad = adObject
        if (ad != null && ad is RewardedVideoAd) {
            if (!shown) {
                // A call that fails these checks leaves shown false, so a later proceed can retry.
                if (isValid && state == 3) {
                    runOnMainThread(Runnable {
                        try {
                            // If show throws, the exception is printed and the loader is destroyed
                            // through destroy2. Unlike the interstitial, no tracking is done and
                            // there is no runWhenReady wait.
                            ad.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            destroy2()
                        }
                    })
                    // shown is set once the task is posted, so a second call before the task runs
                    // posts nothing.
                    shown = true
                }
            }
        }
    }

    companion object {
        private fun notifyAdError(rewardedAd: FacebookRewardedVideoAd, errorMsg: String) {
            rewardedAd.onError2(errorMsg)
        }

        private fun notifyAdLoaded(rewardedAd: FacebookRewardedVideoAd, adObject: Any) {
            rewardedAd.onLoaded(adObject)
        }

        private fun notifyClicked(rewardedAd: FacebookRewardedVideoAd) {
            rewardedAd.onClick2()
        }

        private fun notifyReward(rewardedAd: FacebookRewardedVideoAd, rewardType: String, amount: Int) {
            rewardedAd.onRewarded2(rewardType, amount)
        }

        private fun notifyImpression(rewardedAd: FacebookRewardedVideoAd) {
            rewardedAd.onShow()
        }

        private fun notifyClosed(rewardedAd: FacebookRewardedVideoAd) {
            rewardedAd.onClose()
        }
    }

}

/*
 * Loads and shows an AppLovin rewarded interstitial through the BaseAdLoader lifecycle. doLoad
 * creates an interstitial from the shared AppLovinManager.sdk, starts preloading it and keeps it
 * in incentivizedAd. proceed later shows that same object once it reports it is ready, using a
 * local listener that forwards display, click, hide and reward events to the base class. The
 * constructor starts the SDK with the placement string, so doLoad reports an error when no SDK
 * exists, for instance because that placement was empty. destroyAd dismisses and drops the held
 * interstitial, and setName also reaches it when given an empty placement.
 */
package com.synovan.core.config.view.applovin

import android.content.Context
import android.text.TextUtils
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible
import com.synovan.core.config.view.applovin.AppLovinManager.PlacementOptions
import com.android.absbase.helper.log.Logger
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener

class IncentivizedAdapter(context: Context, private val adOptions: PlacementOptions) : BaseAdLoader(adOptions), Dismissible {
    private val appContext: Context
    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null
     override val type: Int
        get() = 43
    private val tag = IncentivizedAdapter::class.java.name

    /**
     * An empty placement stores the literal name "null" and tears down any held interstitial. The
     * string passed to destroyAd is not an AppLovinAd, so only the dismiss path runs.
     */
    override fun setName(placement: String) {
        if (TextUtils.isEmpty(placement)) {
            super.setName("null")
            destroyAd(placement)
            return
        }
        super.setName(placement)
    }

    override fun doLoad() {
        if (AppLovinManager.sdk == null) {
            onError2("applovin not init...")
            return
        }
        // A fresh interstitial is created for each load, replacing any earlier one that was held.
        val interstitial = AppLovinIncentivizedInterstitial.create(AppLovinManager.sdk)
        interstitial.preload(object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd) {
                // The interstitial wrapper itself, not the received AppLovinAd, is handed to
                // onLoaded.
                onLoaded(interstitial)
            }

            override fun failedToReceiveAd(i: Int) {
                // The numeric code is appended directly, so code 204 gives "errorCode204".
                onError2("errorCode" + i)
            }
        })
        // The reference is kept as soon as preloading starts, before the callback fires. proceed
        // therefore checks readiness rather than relying on this being set.
        incentivizedAd = interstitial
    }

    override fun destroyAd(ad: Any) {
        if (ad != null && ad is AppLovinAd) {
        }
        incentivizedAd?.dismiss()
        incentivizedAd = null
    }

    override fun proceed() {
        // With nothing loaded, or a preload that has not finished, proceed returns silently
        // without reporting an error.
        val interstitial = incentivizedAd ?: return
        if (!interstitial.isAdReadyToDisplay) {
            return
        }
        // If adObject is not an AppLovinAd, null is passed to show.
        val interstitialAd:AppLovinAd? = if (adObject == null || adObject  !is AppLovinAd ) null else adObject as AppLovinAd?
        class XListener : AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener{
            override fun userRewardVerified(ad: AppLovinAd?, params: Map<String?, String?>?) {
                if (isDebug) {
                    Logger.log(tag, "user reward verified:" + params)
                }
                // The value is parsed as a float and then truncated, so "2.7" pays 2. A
                // non-numeric value such as "abc" parses to null.
                val amountStr = params?.get("amount")?.toFloatOrNull()
                // reward amount defaults to 1 when missing or not a number
                val amount = if (amountStr != null) amountStr.toInt() else 1
                val requestId = ""
                onRewarded2(requestId, amount)
            }

            override fun userOverQuota(ad: AppLovinAd?, params: Map<String?, String?>?) {
                if (isDebug) {
                    Logger.log(tag, "user over quota")
                }
            }

            override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
                if (isDebug) {
                    Logger.log(tag, "validation request failed: $errorCode")
                }
            }

            override fun userDeclinedToViewAd(ad: AppLovinAd?) {
                if (isDebug) {
                    Logger.log(tag, "user declined to view ad")
                }
            }

            override fun userRewardRejected(ad: AppLovinAd?, params: Map<String?, String?>?) {
                if (isDebug) {
                    Logger.log(tag, "user reward rejected")
                }
            }

            override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
                if (isDebug) {
                    Logger.log(tag, "video playback ended")
                }
            }

            override fun videoPlaybackBegan(ad: AppLovinAd?) {
                if (isDebug) {
                    Logger.log(tag, "video playback began")
                }
            }

            override fun adHidden(ad: AppLovinAd?) {
                if (isDebug) {
                    Logger.log(tag, "ad hidden")
                }
                // Closing is reported first, then destroy2 releases the adapter.
                onClose()
                destroy2()
            }

            override fun adDisplayed(ad: AppLovinAd?) {
                if (isDebug) {
                    Logger.log(tag, "ad displayed")
                }
                onShow()
            }

            override fun adClicked(ad: AppLovinAd?) {
                if (isDebug) {
                    Logger.log(tag, "ad clicked")
                }
                onClick2()
            }
        }
        val xListener = XListener()
        // One XListener instance fills all four listener roles of show, with the application
        // context as the display context.
        interstitial.show(interstitialAd, appContext, xListener, xListener, xListener, xListener)
    }

    init {
        // Keeping only the application context means the adapter does not hold on to the caller's
        // context.
        appContext = context.applicationContext
        // The placement string is used as the SDK key.
        AppLovinManager.initSdk(adOptions.placement)
    }
}

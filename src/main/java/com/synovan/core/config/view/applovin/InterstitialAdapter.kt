/*
 * Loads and shows a standard AppLovin interstitial through the BaseAdLoader lifecycle. doLoad asks
 * the shared SDK's ad service for the next interstitial-size ad and hands the AppLovinAd to
 * onLoaded. proceed builds a new dialog for every show, attaches a listener that forwards display,
 * click and hide events to the base class, and renders the held ad once runWhenReady runs the
 * block. The current dialog is kept so destroyAd can dismiss it. The constructor starts the SDK
 * with the placement string.
 */
package com.synovan.core.config.view.applovin

import android.content.Context
import android.text.TextUtils
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.synovan.core.config.view.applovin.AppLovinManager.PlacementOptions
import com.android.absbase.AppContext
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener

class InterstitialAdapter(context: Context, private val adOptions: PlacementOptions) : BaseAdLoader(adOptions), AdGate {
    private var interstitialDialog: AppLovinInterstitialAdDialog? = null
    private var appContext: Context? = null
     override val type: Int
        get() = 41

    /**
     * An empty placement stores the literal name "null" and dismisses any current dialog.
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
        val sdk = AppLovinManager.sdk
        if (sdk == null) {
            onError2("applovin not init...")
            return
        }
        // The loaded AppLovinAd itself becomes the loaded object that proceed later reads back.
        sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                onLoaded(ad)
            }

            override fun failedToReceiveAd(i: Int) {
                onError2("errorCode" + i)
            }
        })
    }

    override fun destroyAd(ad: Any) {
        if (ad != null && ad is AppLovinAd) {
        }
        interstitialDialog?.dismiss()
        interstitialDialog = null
    }

    override fun proceed() {
        // The global application context is the fallback if appContext is null.
        val c = if (appContext == null) AppContext.getAppContext() else appContext
        val sdk = AppLovinManager.sdk
        // Without an SDK, proceed returns silently and tracks nothing.
        if (sdk == null) {
            return
        }
        // If adObject is not an AppLovinAd, null is passed to showAndRender.
        val interstitialAd = if (adObject == null || adObject  !is AppLovinAd ) null else adObject as AppLovinAd?
        val dialog = AppLovinInterstitialAd.create(sdk, c)
        try {
            // clear the dialog's internal showing flag so it can be shown again
            if (dialog.isShowing) {
                val field = dialog.javaClass.getDeclaredField("p")
                field.isAccessible = true
                field[dialog] = false
            }
        } catch (e: Exception) {
            // A failed field lookup is only printed, and showing continues.
            e.printStackTrace()
        }
        class XLister : AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {
            override fun adDisplayed(ad: AppLovinAd?) {
                onShow()
            }

            override fun adHidden(ad: AppLovinAd?) {
                onClose()
                destroy2()
            }

            override fun adClicked(ad: AppLovinAd?) {
                onClick2()
            }

            /**
             * Playback callbacks are ignored, but the listener is still registered for them.
             */
            override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {}
            override fun videoPlaybackEnded(appLovinAd: AppLovinAd, v: Double, b: Boolean) {}
        }
        val xLister = XLister()
        dialog.setAdDisplayListener(xLister)
        dialog.setAdClickListener(xLister)
        dialog.setAdVideoPlaybackListener(xLister)
        // The dialog is stored before showing, so destroyAd can dismiss it even while it is being
        // shown.
        interstitialDialog = dialog
        // "callshow" is tracked before the show attempt, so it is also recorded when the show
        // later fails.
        trackEvent(requestId, "callshow")
        runWhenReady(appContext, {
            try {
                dialog.showAndRender(interstitialAd, requestId)
            } catch (ex: Exception) {
                ex.printStackTrace()
                trackError(requestId, "show error:" + ex.message)
                destroy2()
            }
        })
    }

    init {
        appContext = context.applicationContext
        // The placement string serves as the SDK key.
        AppLovinManager.initSdk(adOptions.placement)
    }
}

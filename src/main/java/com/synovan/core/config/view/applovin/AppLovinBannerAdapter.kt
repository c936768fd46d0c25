/*
 * Loads and shows a single AppLovin banner through an AppLovinAdView and reports its lifecycle to
 * BaseAdLoader. Construction asks AppLovinManager to set up the SDK for the placement. doLoad then
 * builds a fresh view, wires its load, display and click listeners to onLoaded, onShow, onClick2
 * and onError2, and starts the request. destroyAd detaches and tears down such a view.
 */
package com.synovan.core.config.view.applovin

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener

/**
 * Banner ad shown through an [AppLovinAdView].
 */
class AppLovinBannerAdapter(context: Context, private val adOptions: AppLovinManager.PlacementOptions) : BaseAdLoader(
    adOptions), IconProvider {

    /**
     * The application context is kept, so the adapter holds no reference to an Activity passed in.
     */
    private val context = context.applicationContext
    /**
     * Never reset in this class, so onShow fires at most once per adapter instance, even across
     * several loads.
     */
    private var adDisplayed = false

    init {
        AppLovinManager.initSdk(adOptions.placement)
    }

    override fun setName(unitId: String) {
        // An empty unit id is stored as the literal string "null".
        if (TextUtils.isEmpty(unitId)) {
            super.setName("null")
            destroyAd(unitId)
        } else {
            super.setName(unitId)
        }
    }

    override fun doLoad() {
        val appLovinSdk = AppLovinManager.sdk
        // Without a shared SDK instance the load fails at once through onError2, and no view is
        // created.
        if (appLovinSdk == null) {
            onError2("applovin not init...")
            return
        }

        val appLovinAdView = AppLovinAdView(appLovinSdk, AppLovinAdSize.BANNER, context)
        appLovinAdView.setAdLoadListener(object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd) {
                // The ad is rendered into the view with the current requestId before the view is
                // passed to onLoaded.
                appLovinAdView.renderAd(appLovinAd, requestId)
                onLoaded(appLovinAdView)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                // The view that got no ad is destroyed before the error is reported.
                appLovinAdView.destroy()
                onError2("errorCode" + errorCode)
            }
        })
        appLovinAdView.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(appLovinAd: AppLovinAd) {
                if (!adDisplayed) {
                    onShow()
                    adDisplayed = true
                }
            }

            override fun adHidden(appLovinAd: AppLovinAd) {}
        })
        appLovinAdView.setAdClickListener(object : AppLovinAdClickListener {
            override fun adClicked(ad: AppLovinAd?) {
                onClick2()
            }
        })
        appLovinAdView.setAdVideoPlaybackListener(AppLovinVideoListener())
        appLovinAdView.loadNextAd()
    }

    override fun registerView(parentView: View, view: View?, list: List<View?>?, holder: AdViewHolder?) {
        super.registerView(parentView, view, list, holder)
    }

    override fun unregisterView2() {
        super.unregisterView2()
        onClose()
    }

    override fun destroyAd(ad: Any) {
        // Objects of other types are ignored. A view is first removed from its parent, then its
        // listeners are cleared, then it is destroyed.
        if (ad is AppLovinAdView) {
            val parent = ad.parent
            if (parent != null && parent is ViewGroup) {
                parent.removeView(ad)
            }
            ad.setAdLoadListener(null)
            ad.setAdDisplayListener(null)
            ad.setAdClickListener(null)
            ad.destroy()
        }
    }

    override fun getAdView(): View? = if (adObject is AppLovinAdView) {
            adObject as View
        } else {
            null
        }

    override val type: Int
        get() = 40

    class AppLovinVideoListener : AppLovinAdVideoPlaybackListener {
        override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {}
        override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {}
    }
}

/*
 * Loads one AppLovin native ad and exposes its text, rating, image URLs and a carousel media view
 * to the host's native layout. doLoad requests a single ad and hands it to onLoaded. The getters
 * then read from adObject and return null or 0 while no AppLovinNativeAd is held. registerView
 * tracks the impression and routes clicks on the given views to the ad's click target. prepareView
 * destroys the media views that getMediaView builds.
 */
package com.synovan.core.config.view.applovin

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ViewProvider
import com.android.absbase.AppContext
import com.android.absbase.utils.async.AsyncExecutor
import com.applovin.nativeAds.AppLovinNativeAd
import com.applovin.nativeAds.AppLovinNativeAdLoadListener
import com.applovin.sdk.AppLovinPostbackListener
import com.applovin.view.AppLovinCarouselViewSettings
import com.applovin.view.InlineCarouselCardMediaView
import com.applovin.view.InlineCarouselCardState

class AppLovinNativeAdapter(
    context: Context,
    private val adOptions: AppLovinManager.PlacementOptions
) : BaseAdLoader(adOptions), ViewProvider {

    private val context: Context

    init {
        this.context = context.applicationContext
        // This is a static SDK setting, so the change holds for the whole process, not just for
        // this adapter.
        AppLovinCarouselViewSettings.USE_VIDEO_SCREENSHOTS_AS_IMAGES = false
        AppLovinManager.initSdk(adOptions.placement)
    }

    override fun setName(unitId: String) {
        if (TextUtils.isEmpty(unitId)) {
            super.setName("null")
            destroyAd(unitId)
        } else {
            super.setName(unitId)
        }
    }

    override fun getTitle(): String? {
        // Like the other getters below, this reads the loaded ad and returns null (0f for the
        // rating) when no AppLovinNativeAd is held.
        return if (adObject is AppLovinNativeAd) {
            (adObject as AppLovinNativeAd).title
        } else null
    }

    override fun getCallToAction(): String? {
        return if (adObject is AppLovinNativeAd) {
            (adObject as AppLovinNativeAd).ctaText
        } else null
    }

    override fun getBody(): String? {
        return if (adObject is AppLovinNativeAd) {
            (adObject as AppLovinNativeAd).descriptionText
        } else null
    }

    override fun getStarRating(): Float {
        return if (adObject is AppLovinNativeAd) {
            (adObject as AppLovinNativeAd).starRating
        } else 0f
    }

    override fun getIconUrl(): String? {
        return if (adObject is AppLovinNativeAd) {
            (adObject as AppLovinNativeAd).iconUrl
        } else null
    }

    override fun getMainImageUrl(): String? {
        return if (adObject is AppLovinNativeAd) {
            (adObject as AppLovinNativeAd).imageUrl
        } else null
    }

    override fun getMediaView(): View? {
        // A new media view is built on each call, and prepareView is what destroys it.
        if (adObject is AppLovinNativeAd) {
            val mediaView = InlineCarouselCardMediaView(context)
            setupMediaView(mediaView)
            return mediaView
        }
        return null
    }

    /**
     * The view gets its ad, a card state, the SDK and a main-looper handler before setUpView runs.
     * Only after that does it get the learn-more listener and start video autoplay.
     */
    private fun setupMediaView(view: InlineCarouselCardMediaView?) {
        if (view != null && adObject is AppLovinNativeAd) {
            view.setAd(adObject as AppLovinNativeAd)
            view.setCardState(InlineCarouselCardState())
            view.setSdk(AppLovinManager.sdk)
            view.setUiHandler(Handler(Looper.getMainLooper()))
            view.setUpView()
            view.setLearnMoreClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    isConfigEnabled()
                }
            })
            view.autoplayVideo()
        }
    }

    /**
     * Despite its name, this opens the ad's click target with the application context and then
     * reports the click through onClick2. Both the learn-more button and the views set up in
     * registerView call it.
     */
    private fun isConfigEnabled() {
        if (adObject is AppLovinNativeAd) {
            (adObject as AppLovinNativeAd).launchClickTarget(context ?: AppContext.getAppContext())
            onClick2()
        }
    }

    override fun doLoad() {
        val appLovinSdk = AppLovinManager.sdk
        if (appLovinSdk == null) {
            onError2("applovin not init...")
            return
        }
        val nativeAdService = appLovinSdk.getNativeAdService()
        // Only one ad is requested, so only the first list element is used.
        nativeAdService.loadNativeAds(1, object : AppLovinNativeAdLoadListener {
            override fun onNativeAdsLoaded(list: List<AppLovinNativeAd>?) {
                var nativeAd: Any? = null
                if (list != null && !list.isEmpty()) {
                    nativeAd = list[0]
                }
                if (nativeAd != null) {
                    if (nativeAd !is AppLovinNativeAd) {
                        onError2("loaded ad not AppLovinNativeAd:" + nativeAd.javaClass.getName())
                        return
                    }
                    val loadedAd: AppLovinNativeAd =
                        nativeAd
                    // onLoaded is run through AsyncExecutor instead of directly inside the SDK
                    // callback.
                    AsyncExecutor.execute(Runnable { onLoaded(loadedAd) })
                } else {
                    // A null or empty list is reported as an error.
                    onError2("loaded size == 0")
                }
            }

            override fun onNativeAdsFailedToLoad(errorCode: Int) {
                onError2("errorCode" + errorCode)
            }
        })
    }

    override fun registerView(parentView: View, view: View?, list: List<View?>?, holder: AdViewHolder?) {
        super.registerView(parentView, view, list, holder)
        if (adObject is AppLovinNativeAd) {
            val nativeAd = adObject as AppLovinNativeAd
            // onShow is reported only after the impression postback succeeds. A failed postback
            // reports nothing.
            nativeAd.trackImpression(object : AppLovinPostbackListener {
                override fun onPostbackSuccess(url: String) {
                    onShow()
                }

                override fun onPostbackFailure(url: String, errorCode: Int) {}
            })
            val listener = object : View.OnClickListener {
                override fun onClick(view: View?) {
                    isConfigEnabled()
                }
            }
            // The main view and each non-null view in list share one listener, which opens the
            // ad's click target.
            view?.setOnClickListener(listener)

            list?.let {
                if (it.isNotEmpty()) {
                    it.forEach { info ->
                        info?.setOnClickListener(listener)
                    }
                }
            }
        }
    }

    override fun unregisterView2() {
        super.unregisterView2()
        if (adObject != null) {
            if (adObject is AppLovinNativeAd) {
            }
        }
        onClose()
    }

    override fun prepareView(view: View?) {
        // Only carousel media views are destroyed, and any other view is left as it is.
        if (view is InlineCarouselCardMediaView) {
            view.destroy()
        }
    }

    override fun getAdIcon(): Drawable? {
        return null
    }

    override fun getPrivacyIcon(): Drawable? {
        return null
    }

    override fun destroyAd(ad: Any) {

    }

    override val type: Int
        get() = 42
}

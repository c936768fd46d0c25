/*
 * Loads and manages an Audience Network banner view through the BaseAdLoader lifecycle. doLoad
 * builds an AdView with the chosen size and requestId, and its listener forwards load, error and
 * click events to the base class through the companion helpers. SDK impressions are ignored:
 * registerView reports show, unregisterView2 reports close, and destroyAd detaches and destroys
 * the view.
 */
package com.Z.B.B.B.facebook

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

open class FacebookBannerAd(context: Context, options: AudienceNetworkProvider.AdOptions = AudienceNetworkProvider.AdOptions(), size: AdSize? = null) : BaseAdLoader(options), IconProvider {
    /**
     * An explicit size wins. Otherwise options.sizeLimit and options.cacheLimit serve as width and
     * height when both are set, so 320 and 50 give AdSize(320, 50). If either is null, the 50-high
     * banner size is used.
     */
    private val adSize = size ?: run {
        val width = options.sizeLimit
        val height = options.cacheLimit
        if (width != null && height != null) {
            AdSize(width, height)
        } else {
            AdSize.BANNER_HEIGHT_50
        }
    }

    private val appContext = context.applicationContext

    init {
        FacebookUtils.initialize()
    }

    /**
     * Once an AdView is held, validity follows the SDK's invalidation flag; before that the base
     * rule applies.
     */
    override val isValid: Boolean get() {
        return adObject.let {
            if (it is AdView) !it.isAdInvalidated else super.isValid
        }
    }

    override fun doLoad() {
        // When the SDK is unsupported no AdView is built, and the error goes straight to onError2.
        if (!FacebookUtils.isSupported()) {
            onError2(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
            return
        }

        val adView = AdView(appContext, requestId, adSize)
        adView.setAdListener(object : AdListener {
            override fun onError(ad: Ad?, error: AdError?) {
                // The failed view loses its listener and is destroyed before the error is
                // reported; a null error is reported as "unknown".
                adView?.let {
                    it.setAdListener(null)
                    it.destroy()
                }
                notifyAdError(this@FacebookBannerAd, error?.errorMessage ?: "unknown")
            }

            override fun onAdLoaded(ad: Ad) {
                notifyAdLoaded(this@FacebookBannerAd, ad)
            }

            // Impressions are not forwarded; onShow comes from registerView instead.
            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
                notifyAdClicked(this@FacebookBannerAd)
            }
        })
        adView.loadAd()
    }

    override fun registerView(parent: View, containerView: View?, clickViews: List<View?>?, holder: AdViewHolder?) {
        super.registerView(parent, containerView, clickViews, holder)
        onShow()
    }

    override fun unregisterView2() {
        super.unregisterView2()
        onClose()
    }

    override fun destroyAd(ad: Any) {
        if (ad is AdView) {
            // The view is taken out of its parent before it is destroyed.
            val parent = ad.parent
            if (parent is ViewGroup) {
                parent.removeView(ad)
            }
            ad.setAdListener(null)
            ad.destroy()
        }
    }

    override fun getAdView(): View? {
        return adObject as? AdView
    }

    override val type: Int get() {
        return 10
    }

    companion object {
        private fun notifyAdError(banner: FacebookBannerAd, errorMsg: String) {
            banner.onError2(errorMsg)
        }

        private fun notifyAdClicked(banner: FacebookBannerAd) {
            banner.onClick2()
        }

        private fun notifyAdLoaded(banner: FacebookBannerAd, ad: Any) {
            banner.onLoaded(ad)
        }
    }

}

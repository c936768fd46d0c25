/*
 * Loads an Audience Network native banner and exposes its text fields and views through
 * ViewProvider. doLoad loads the NativeBannerAd with all media cached. onLoaded builds a white
 * AdOptionsView before handing the ad to the base class, and createPrivacyIcon returns that view.
 * registerView gives the parent, the lazily built icon view and the container to the SDK for
 * interaction, and unregisterView2 undoes this and reports close. SDK impressions are reported as
 * show, and destroyAd releases the icon view and clears both cached views.
 */
package com.Z.B.B.B.facebook

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ViewProvider
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd

class FacebookNativeBannerAd constructor(context: Context, nativeOptions: AudienceNetworkProvider.AdOptions = AudienceNetworkProvider.AdOptions()) : BaseAdLoader(nativeOptions), ViewProvider {

    private val context = context.applicationContext

    /**
     * No media view, image URLs or drawables are offered here; the icon view comes from
     * createAdView.
     */
    override fun getMediaView(): View? {
        return null
    }

    private var imageView: MediaView? = null
    private var optionsView: AdOptionsView? = null

    override fun registerView(parent: View, containerView: View?, clickViews: List<View?>?, holder: AdViewHolder?) {
        super.registerView(parent, containerView, clickViews, holder)
        adObject?.let {
            // SDK registration happens only for a held NativeBannerAd that is still valid;
            // otherwise only the base registration runs.
            if (it is NativeBannerAd && isValid) {
                // The clickable list holds just containerView when it is non-null, and a null
                // container leaves the list empty. parent is passed separately as the registered
                // view.
                val clickable = mutableListOf<View>()
                containerView?.let {
                    if (!clickable.contains(it)) {
                        clickable.add(it)
                    }
                }

                // createAdView returns the cached icon view, building it on first use; the as?
                // cast passes null for a view that is not a MediaView.
                it.registerViewForInteraction(parent, createAdView() as? MediaView, clickable)
            }
        }
    }

    override fun unregisterView2() {
        super.unregisterView2()
        adObject?.let {
            if (it is NativeBannerAd) {
                // The SDK registration is released after the base unregistration and before close
                // is reported.
                it.unregisterView()
            }
        }
        onClose()
    }

    init {
        FacebookUtils.initialize()
    }

    override val isValid: Boolean get() {
        return adObject.let {
            if (it is NativeBannerAd) !it.isAdInvalidated else super.isValid
        }
    }

    override fun doLoad() {
        if (!FacebookUtils.isSupported()) {
            onError2(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
            return
        }
        val nativeBannerAd = NativeBannerAd(context, requestId)
        with(nativeBannerAd) {
            setAdListener(object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {

                }

                override fun onError(ad: Ad, error: AdError?) {
                    // The ad loses its listener and is destroyed before the error is reported; a
                    // null error becomes "unknown".
                    nativeBannerAd?.let {
                        it.setAdListener(null)
                        it.destroy()
                    }
                    notifyAdError(this@FacebookNativeBannerAd, error?.errorMessage ?: "unknown")
                }

                override fun onAdLoaded(ad: Ad) {
                    // This calls the override below, so the options view exists before the base
                    // class sees the ad.
                    onLoaded(ad)
                }

                override fun onAdClicked(ad: Ad) {
                    notifyAdClicked(this@FacebookNativeBannerAd)
                }

                override fun onLoggingImpression(ad: Ad) {
                    notifyImpression(this@FacebookNativeBannerAd)
                }

            })
            // The load asks the SDK to cache all kinds of media.
            loadAd(NativeAdBase.MediaCacheFlag.ALL)
        }
    }

    override fun destroyAd(ad: Any) {
        // Releasing the icon view and dropping both cached views makes the next load build fresh
        // ones. The ad then loses its listener and is destroyed.
        FacebookUtils.releaseView(imageView)
        imageView = null
        optionsView = null
        if (ad is NativeBannerAd) {
            ad.setAdListener(null)
            ad.destroy()
        }
    }

    override fun onLoaded(ad: Any) {
        (ad as? NativeAdBase)?.run {
            // A new AdOptionsView with a white icon is built for each loaded ad;
            // createPrivacyIcon returns it.
            optionsView = AdOptionsView(context, this, null).apply {
                setIconColor(Color.WHITE)
            }
        }
        super.onLoaded(ad)
    }

    override fun getMainImageUrl(): String? {
        return null
    }

    override fun getIconUrl(): String? {
        return null
    }

    override fun getMainImageDrawable(): Drawable? {
        return null
    }

    override fun getIcon(): Drawable? {
        return null
    }

    override fun getStarRating(): Float {
        (adObject as? NativeBannerAd)?.run {
            // A missing rating, or no NativeBannerAd, gives 0f; a rating value of 4.5 returns
            // 4.5f.
            return adStarRating?.value?.toFloat() ?: 0f
        }
        return 0f
    }

    override fun getCallToAction(): String? {
        (adObject as? NativeBannerAd)?.run {
            return adCallToAction
        }
        return null
    }

    override fun getBody(): String? {
        (adObject as? NativeBannerAd)?.run {
            return adBodyText
        }
        return null
    }

    override fun getTitle(): String? {
        (adObject as? NativeBannerAd)?.run {
            return adHeadline
        }
        return null
    }

    override val type: Int get() {
        return 13
    }

    override fun createAdView(): View? {
        // The icon view is built once and reused until destroyAd clears it.
        if (imageView == null) {
            imageView = AdIconView(context)
        }
        return imageView
    }

    companion object {
        private fun notifyImpression(native: FacebookNativeBannerAd) {
            native.onShow()
        }

        private fun notifyAdError(native: FacebookNativeBannerAd, errorMsg: String) {
            native.onError2(errorMsg)
        }

        private fun notifyAdClicked(native: FacebookNativeBannerAd) {
            native.onClick2()
        }
    }

    override fun prepareView(v: View?) {
        // Only MediaView instances are torn down: each is detached from its parent, has its
        // listener cleared and is destroyed. Other views are left as they are.
        if (v is MediaView) {
            val parent = v.parent
            if (parent is ViewGroup) {
                parent.removeView(v)
            }
            v.setListener(null as MediaViewListener?)
            v.destroy()
        }
    }

    override fun createPrivacyIcon(): View? {
        return optionsView
    }
}

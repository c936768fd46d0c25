/*
 * Loads and shows one Audience Network native ad under type code 12. doLoad creates the SDK ad and
 * forwards its callbacks to the base class, and onLoaded builds the choices view. registerView
 * then hands the host layout, media view and icon view to the SDK, and unregisterView2 and
 * destroyAd undo that. The media, icon and options views are cached in fields, created lazily and
 * cleared on destroy. The text and rating getters read the loaded NativeAd and give null or 0 for
 * anything else.
 */
package com.Z.B.B.B.facebook

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ViewProvider
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener

@Suppress("unused")
class FacebookNativeAdView(
    context: Context,
    options: AudienceNetworkProvider.AdOptions,
) : BaseAdLoader(options), ViewProvider {
    private val mContext: Context = context.applicationContext

    private var mIconView: MediaView? = null
    private var mMediaView: MediaView? = null
    private var mOptionsView: AdOptionsView? = null

    init {
        // Runs at construction so the SDK is set up before doLoad can create a NativeAd.
        FacebookUtils.ensureInitialized()
    }

    companion object

    /**
     * Receives every media playback callback and ignores each one.
     */
    class MediaListener : MediaViewListener {
        override fun onVolumeChange(view: MediaView?, volume: Float) = Unit

        override fun onPause(view: MediaView?) = Unit

        override fun onPlay(view: MediaView?) = Unit

        override fun onFullscreenForeground(view: MediaView?) = Unit

        override fun onFullscreenBackground(view: MediaView?) = Unit

        override fun onExitFullscreen(view: MediaView?) = Unit

        override fun onEnterFullscreen(view: MediaView?) = Unit

        override fun onComplete(view: MediaView?) = Unit
    }

    override val type: Int get() = 12

    override fun getIconUrl(): String? = null
    override fun getMainImageUrl(): String? = null

    override fun getAdIcon(): Drawable? = null
    override fun getPrivacyDrawable(): Drawable? = null

    /**
     * An SDK ad that reports itself invalidated is invalid whatever the base class says; other
     * objects use the base rule.
     */
    override val isValid: Boolean get() = when (val ad = adObject) {
        is NativeAd -> !ad.isAdInvalidated
        else -> super.isValid
    }

    override fun doLoad() {
        // On an unsupported setup the error is reported and no ad object is created.
        if (!FacebookUtils.isSupported()) {
            onError2(FacebookUtils.unsupportedError().errorMessage)
            return
        }

        NativeAd(mContext, requestId).also { nativeAd ->
            nativeAd.setAdListener(object : NativeAdListener {
                override fun onLoggingImpression(ad: Ad) {
                    onShow()
                }

                override fun onMediaDownloaded(ad: Ad?) = Unit

                override fun onAdLoaded(ad: Ad) {
                    onLoaded(ad)
                }

                override fun onAdClicked(ad: Ad) {
                    onClick2()
                }

                override fun onError(ad: Ad, error: AdError?) {
                    // The failed ad is detached and destroyed before the error is reported, and a
                    // null error gives the message unknown.
                    nativeAd.setAdListener(null)
                    nativeAd.destroy()

                    onError2(error?.errorMessage ?: "unknown")
                }
            })
        }.also { ad ->
            ad.loadAd(NativeAdBase.MediaCacheFlag.ALL)
        }
    }

    override fun destroyAd(adObject: Any) {
        // Cached views are prepared and dropped so the next ad builds fresh ones.
        FacebookUtils.prepareView(mMediaView)
        FacebookUtils.prepareView(mIconView)

        mOptionsView = null
        mMediaView = null
        mIconView = null

        (adObject as? NativeAd)?.let {
            it.setAdListener(null)
            it.destroy()
        }
    }

    override fun onLoaded(obj: Any) {
        if (obj is NativeAdBase) {
            // The choices view needs the loaded ad, so it is built here, before the base class
            // learns of the load; createPrivacyIcon returns it.
            mOptionsView = AdOptionsView(mContext, obj, null)
            mOptionsView?.setIconColor(Color.WHITE)
        }

        super.onLoaded(obj)
    }

    override fun registerView(
        parentView: View,
        optionsView: View?,
        clickViews: List<View?>?,
        holder: AdViewHolder?,
    ) {
        super.registerView(parentView, optionsView, clickViews, holder)
        // SDK registration happens only for a valid native ad; in every other case only the base
        // registration applies.
        val adObject = adObject ?: return
        if (adObject is NativeAd && isValid) {
            val views = ArrayList<View?>()
            if (optionsView != null && !views.contains(optionsView)) views.add(optionsView)
            // Only the options view is passed as clickable; the media and icon views are reused
            // from the cache or created on first use.
            adObject.registerViewForInteraction(parentView, getMediaView() as? MediaView,
                createAdView() as? MediaView, views)
        }
    }

    override fun unregisterView2() {
        super.unregisterView2()
        when (val adObject = adObject) {
            is NativeAd -> adObject.unregisterView()
        }

        // Closing is signalled after both the base class and the SDK have released the view.
        onClose()
    }

    override fun getStarRating(): Float {
            val adObject = adObject
            // A missing rating or a non-native object gives 0.
            return when (adObject) {
                is NativeAd -> adObject.adStarRating?.value?.toFloat() ?: 0f
                else -> 0f
            }
        }

    override fun getCallToAction(): String? {
            val adObject = adObject
            return when (adObject) {
                is NativeAd -> adObject.adCallToAction
                else -> null
            }
        }

    override fun getBody(): String? {
            val adObject = adObject
            return when (adObject) {
                is NativeAd -> adObject.adBodyText
                else -> null
            }
        }

    override fun getTitle(): String? {
            val adObject = adObject
            return when (adObject) {
                is NativeAd -> adObject.adHeadline
                else -> null
            }
        }

    override fun getMediaView(): View = mMediaView ?: MediaView(mContext).also {
        it.setListener(MediaListener())
        mMediaView = it
    }

    override fun createAdView(): View = mIconView ?: AdIconView(mContext).also { mIconView = it }

    override fun createPrivacyIcon(): View? = mOptionsView

    override fun prepareView(view: View?) = FacebookUtils.prepareView(view)
}

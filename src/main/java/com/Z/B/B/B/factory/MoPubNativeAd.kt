/*
 * Loads a MoPub static native ad and serves its fields through the ViewProvider API. doLoad
 * creates a NativeAdHolder and a MoPubNative for requestId. On success the StaticNativeAd is
 * stored in the holder, which becomes the ad object, and the ad's impression and click events go
 * to onShow and onClick2. A failure or a non-static ad destroys the holder and calls onError2. The
 * getters read through the holder, registerView prepares the click view and reports onShow, and
 * destroyAd destroys the holder and drops the renderer.
 */
package com.Z.B.B.B.factory

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ViewProvider
import com.android.absbase.utils.ScreenUtils
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.NativeRendererHelper
import com.mopub.nativeads.StaticNativeAd

public class MoPubNativeAd constructor(context: Context, renderer: MoPubAdRenderer<StaticNativeAd>? = null) : BaseAdLoader(), ViewProvider {

    companion object {
        private val TAG2 = MoPubNativeAd::class.java.name
    }

    /**
     * Optional custom renderer. When it is null at doLoad, a MoPubStaticRenderer is registered
     * instead. destroyAd sets it to null, so a later load on the same instance uses
     * MoPubStaticRenderer.
     */
    private var renderer: MoPubAdRenderer<StaticNativeAd>? = renderer
    private val appContext: Context = context.applicationContext

    override fun bindAdView(view: View?): View? = super<ViewProvider>.bindAdView(view)

    override fun createAdView(): View? = super<ViewProvider>.createAdView()

    override fun doLoad() {
        val adHolder = NativeAdHolder()
        // requestId!! throws NullPointerException when no ad unit is set. The holder is created
        // first so that both callbacks can fill or destroy it.
        val mopubNative = MoPubNative(appContext, requestId!!, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: NativeAd) {
                val baseNativeAd: BaseNativeAd = nativeAd.baseNativeAd
                // Only a StaticNativeAd is accepted, because the holder's getters read every field
                // from it.
                if (baseNativeAd is StaticNativeAd) {
                    nativeAd.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
                        override fun onImpression(view: View?) {
                            onShow()
                        }

                        override fun onClick(view: View?) {
                            onClick2()
                        }
                    })

                    adHolder.setNativeAd(nativeAd)
                    adHolder.setStaticNativeAd(baseNativeAd)
                    onLoaded(adHolder)
                } else {

                    // Any other native ad type counts as a failure: the holder, together with its
                    // MoPubNative, is destroyed and an error is reported.
                    adHolder.destroy()
                    onError2("load success, but not StaticNativeAd")
                }
            }

            override fun onNativeFail(errorCode: NativeErrorCode?) {

                adHolder.destroy()
                onError2(errorCode?.toString() ?: "unknown")
            }
        })

        // apply returns the non-null renderer, so the elvis branch runs only when no renderer was
        // supplied.
        renderer?.apply {
            mopubNative.registerAdRenderer(this)
        } ?: mopubNative.registerAdRenderer(MoPubStaticRenderer())

        // Set before makeRequest so that adHolder.destroy() in either callback also releases the
        // MoPubNative.
        adHolder.setMoPubNative(mopubNative)

        mopubNative.makeRequest()
    }

    override fun destroyAd(adObject: Any) {
        if (adObject != null && adObject is NativeAdHolder) {
            adObject.destroy()
        }
        renderer = null
    }

    /**
     * Like the other field getters here, this returns null when the ad object is not a
     * NativeAdHolder. A holder returns "" for a missing field instead.
     */
    override fun getMainImageUrl(): String? {
        return if (adObject is NativeAdHolder) {
            (adObject as NativeAdHolder).getMainImageUrl()
        } else null
    }


    override fun getIconUrl(): String? {
        return if (adObject is NativeAdHolder) {
            (adObject as NativeAdHolder).getIconImageUrl()
        } else null
    }

    override fun registerView(parentView: View, clickView: View?, clickableViews: List<View?>?, viewHolder: AdViewHolder?) {
        super.registerView(parentView, clickView, clickableViews, viewHolder)

        // Only the click view is handed to the SDK's prepare. Without a click view, onShow is
        // still reported.
        clickView?.apply {
            val adObject = adObject
            if (null != adObject && adObject is NativeAdHolder) {
                adObject.prepare(this)
            }
        }


        onShow()
    }

    override fun unregisterView2() {
        super.unregisterView2()

        onClose()
    }

    /**
     * Falls back to 0f both when there is no holder and when the holder has no rating.
     */
    override fun getStarRating(): Float {
        return if (adObject is NativeAdHolder) {
            (adObject as NativeAdHolder).getStarRating()?.toFloat() ?: 0f
        } else 0f
    }

    override fun getCallToAction(): String? {
        return if (adObject is NativeAdHolder) {
            (adObject as NativeAdHolder).getCallToAction()
        } else null
    }

    override fun getMediaView(): View? = null

    override fun getBody(): String? {
        return if (adObject is NativeAdHolder) {
            (adObject as NativeAdHolder).getText()
        } else null
    }

    override fun prepareView(view: View?) {
    }

    /**
     * Builds a 20 dp square ImageView, scaled CENTER_INSIDE, that carries the ad's privacy icon
     * and click-through URL. Returns null unless the ad object is a NativeAdHolder.
     */
    override fun createPrivacyIcon(): View? {
        val adObject = adObject

        if (adObject == null || adObject !is NativeAdHolder) {
            return null
        } else {
            return ImageView(appContext).apply {
                NativeRendererHelper.addPrivacyInformationIcon(
                    this, adObject.getPrivacyImageUrl(),
                    adObject.getPrivacyClickUrl()
                )

                scaleType = ImageView.ScaleType.CENTER_INSIDE
                val size = ScreenUtils.dp2px(20f)
                layoutParams = ViewGroup.LayoutParams(size, size)
            }
        }
    }

    override fun getTitle(): String? {
        return if (adObject is NativeAdHolder) {
            (adObject as NativeAdHolder).getTitle()
        } else null
    }

    override fun getAdIcon(): Drawable? = null

    override fun getPrivacyDrawable(): Drawable? = null



    override val type: Int get() {
        return 32
    }


    /**
     * Holds the request, the loaded NativeAd and its StaticNativeAd for one load, so they can be
     * read and released together.
     */
    inner class NativeAdHolder {
        private var moPubNative: MoPubNative? = null
        private var nativeAd: NativeAd? = null
        private var staticNativeAd: StaticNativeAd? = null

        fun getTitle():String = staticNativeAd?.title ?: ""
        fun getText():String = staticNativeAd?.text ?: ""
        fun getMainImageUrl():String = staticNativeAd?.mainImageUrl ?: ""
        fun getIconImageUrl():String = staticNativeAd?.iconImageUrl ?: ""
        fun getCallToAction():String = staticNativeAd?.callToAction ?: ""
        /**
         * Yields 0.0, not null, when there is no ad or no rating.
         */
        fun getStarRating():Double? = staticNativeAd?.starRating ?: 0.0
        fun getPrivacyImageUrl():String? = staticNativeAd?.privacyInformationIconImageUrl
        fun getPrivacyClickUrl():String? = staticNativeAd?.privacyInformationIconClickThroughUrl

        fun setMoPubNative(moPubNative: MoPubNative) {
            this.moPubNative = moPubNative
        }

        fun setNativeAd(nativeAd: NativeAd) {
            this.nativeAd = nativeAd
        }

        fun setStaticNativeAd(staticNativeAd: StaticNativeAd) {
            this.staticNativeAd = staticNativeAd
        }


        /**
         * Clears the listeners before destroying each object, unregisters the renderer, then nulls
         * all three fields. A second call does nothing, and afterwards the getters return "" or
         * null.
         */
        fun destroy() {
            nativeAd?.setMoPubNativeEventListener(null)
            nativeAd?.destroy()

            staticNativeAd?.setNativeEventListener(null)
            staticNativeAd?.destroy()
            moPubNative?.registerAdRenderer(null)
            moPubNative?.destroy()
            nativeAd = null
            moPubNative = null
            staticNativeAd = null
        }

        fun prepare(view: View) {
            nativeAd?.prepare(view)
        }
    }
}

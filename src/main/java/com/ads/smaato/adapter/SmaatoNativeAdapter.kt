/*
 * Loads a native ad through SmaatoNativeAd and lays it out when the host registers its views. A
 * valid response triggers onLoaded at once, while the SDK's own delivery is held back.
 * registerView collects the host's views or fallbacks, passes them to the ad, and releases the
 * held response with notifyAdLoaded. It then binds clicks and reports onShow. The text and rating
 * getters read the stored response content. destroyAd releases the ad and the cached views, so the
 * expected order is doLoad, registerView, then unregisterView2 or destroyAd.
 */
package com.ads.smaato.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ViewProvider
import com.ads.smaato.adapter.SmaatoAdHelper.PublisherOptions
import com.smaato.soma.ErrorCode
import com.smaato.soma.Z
import com.smaato.soma.nativead.NativeAd
import com.smaato.soma.zj
import java.lang.ref.WeakReference

class SmaatoNativeAdapter(context: Context, private val options: PublisherOptions) : BaseAdLoader(options), ViewProvider {

    private val appContext: Context = context.applicationContext
    private var nativeAd: SmaatoNativeAd? = null

    /**
     * Fallback views created in registerView are held only weakly.
     */
    private var titleRef: WeakReference<View?>? = null
    private var layoutRef: WeakReference<RelativeLayout?>? = null

    override fun doLoad() {
        val publisherId = options.getPublisherId()
        if (publisherId == -1L) {
            onError2("not publisherId")
            return
        }
        val unitId = SmaatoAdHelper.parseUnitId(requestId)
        if (unitId == null) {
            onError2("unitId not long")
            return
        }
        SmaatoNativeAd(appContext).apply {
            nativeAd = this
            // Returning true keeps the response inside SmaatoNativeAd until registerView calls
            // notifyAdLoaded.
            B(object : SmaatoNativeAd.NativeAdListener2 {
                override fun onAdReceived(baseView: Z?, nativeAd: zj?): Boolean {
                    onLoaded(this@SmaatoNativeAdapter)
                    return true
                }

                // Reached only for responses that were not held back. A null or non-NO_ERROR
                // response reports an error, and any other response is ignored here.
                override fun B(baseView: Z?, nativeAd: zj?) {
                    if (nativeAd == null || nativeAd.V() != ErrorCode.NO_ERROR) {
                        // A null response gives the message "null".
                        onError2(nativeAd?.A().toString())
                        return
                    }
                }

            })
            E().B(publisherId)
            E().n(unitId)
            E().B("icon,image,title,txt")
            e()
        }
    }

    private var imageView: ImageView? = null
    private var iconView: ImageView? = null

    override fun createAdView(): View? {
        // Returns the same ImageView on repeated calls, and registerView also uses it as the main
        // image fallback.
        return imageView ?: ImageView(appContext).also { imageView = it }
    }

    override fun prepareView(view: View?) {
    }

    override fun registerView(container: View, clickView: View?, clicks: List<View?>?, adViewHolder: AdViewHolder?) {
        super.registerView(container, clickView, clicks, adViewHolder)
        nativeAd?.run {
            // A view from the holder is used when present. Otherwise the main image falls back to
            // the createAdView image and the icon to the getMediaView view, and both stay null
            // until those methods have run. The body falls back to a new TextView and the
            // container to a new visible RelativeLayout.
            val mainImage = adViewHolder?.mainImage ?: imageView
            val adImage = adViewHolder?.iconImage ?: iconView
            val bodyView = adViewHolder?.bodyTextView ?: TextView(appContext).also { titleRef = WeakReference(it) }

            val titleView = adViewHolder?.titleView
            adViewHolder?.ratingBar
            val adView = (adViewHolder?.adView as? RelativeLayout) ?: RelativeLayout(appContext).apply {
                visibility = View.VISIBLE
                layoutRef = WeakReference(this)
            }
            // A new Button is made on each registration and passed in with the views above, and
            // the rating bar is passed as null.
            val callToActionView = Button(appContext)
            B(callToActionView)
                    .B(mainImage)
                    .n(adImage)
                    .n(titleView)
                    .B(bodyView)
                    .B(adView)
                    .B(null as RatingBar?)
            // The held response reaches the base class only after the views are passed in. The
            // click view is bound and p() is called before onShow.
            notifyAdLoaded()
            bindView(clickView)
            p()
            onShow()
        }
    }

    override fun unregisterView2() {
        super.unregisterView2()
        adObject?.takeIf { it is NativeAd }
        onClose()
    }

    override fun onUserClick() {
        super.onUserClick()
        // Runs the native click path with no view, so Z receives null.
        nativeAd?.bindClick()
    }

    override fun getIcon(): Drawable? = null

    fun getMainImage(): String? {
        return null
    }

    val adChoiceDrawable: Drawable?
        get() {
            return null
        }

    override fun getAdIcon(): Drawable? {
        return null
    }

    override fun getMediaView(): View? {
        return iconView ?: ImageView(appContext).also { iconView = it }
    }

    /**
     * Each content getter gives null, or 0 for the rating, before a load or after destroyAd.
     */
    override fun getStarRating(): Float {
            return nativeAd?.getAdContent()?.p() ?: 0.0f
        }

    override fun getCallToAction(): String? {
            return nativeAd?.getAdContent()?.E()
        }

    override fun getBody(): String? {
            return nativeAd?.getAdContent()?.e()
        }

    override fun getTitle(): String? {
            return nativeAd?.getAdContent()?.B()
        }

    override fun destroyAd(adObject: Any) {
        // Also drops the cached views, so later calls to createAdView and getMediaView build new
        // ones.
        nativeAd?.B()
        nativeAd = null
        iconView = null
        imageView = null
        layoutRef = null
    }

    override val type: Int get() = 114

}

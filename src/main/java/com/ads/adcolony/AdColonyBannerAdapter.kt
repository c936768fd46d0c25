/*
 * Loads a banner-sized AdColony view for one zone option and reports its lifecycle to
 * BaseAdLoader. doLoad first sets up AdColony through AdColonyManager.initialize and stops with an
 * error if that fails. It then requests a view whose listener forwards fill, no fill, open, click
 * and close to the base-class callbacks. getAdView and destroyAd act only on an AdColonyAdView,
 * and subclasses change just the requested size and the reported type.
 */
package com.ads.adcolony

import android.app.Activity
import android.content.Context
import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext

/**
 * adSize is fixed at construction, and the secondary constructor defaults it to
 * AdColonyAdSize.BANNER.
 */
open class AdColonyBannerAdapter(context: Context, private val adOption: AdColonyManager.AdColonyZoneOption, private var adSize: AdColonyAdSize) : BaseAdLoader(adOption), IconProvider {

    private val logTag = AdColonyBannerAdapter::class.java.name
    /**
     * An Activity context is kept as given. Any other context is replaced by the app context from
     * AppContext.
     */
    private val context = if (context is Activity) context else AppContext.getAppContext()

    constructor(context: Context, adOption: AdColonyManager.AdColonyZoneOption) : this(context, adOption, AdColonyAdSize.BANNER)

    /**
     * Type 70 is the code that AdColonyManager's createSession maps back to this class.
     */
    override val type: Int get() = 70

    override fun getAdView(): View? = adObject as? AdColonyAdView

    override fun doLoad() {
        // The option's zoneId is passed as the app id and requestId as the zone id. A null or
        // empty zoneId, or a null requestId, makes initialize return false, so the load ends here
        // with an error.
        if (!AdColonyManager.initialize(context, adOption.zoneId, requestId)) {
            onError2("init fail")
            return
        }
        val listener = object : AdColonyAdViewListener() {
            override fun onRequestFilled(adView: AdColonyAdView?) {
                if (isDebug) Logger.log(logTag, "filled")
                // A null view is ignored, so neither onLoaded nor onError2 runs for it.
                adView?.let { onLoaded(it) }
            }

            override fun onRequestNotFilled(zone: AdColonyZone?) {
                if (isDebug) Logger.log(logTag, "not filled")
                onError2("no filled")
            }

            override fun onOpened(adView: AdColonyAdView?) {
                if (isDebug) Logger.log(logTag, "opened")
                adView?.let { onShow() }
            }

            override fun onClicked(adView: AdColonyAdView?) {
                if (isDebug) Logger.log(logTag, "clicked")
                onClick2()
            }

            override fun onClosed(adView: AdColonyAdView?) {
                if (isDebug) Logger.log(logTag, "closed")
                onClose()
                // Close is reported before the ad is torn down.
                destroy2()
            }

            override fun onLeftApplication(adView: AdColonyAdView?) {
                if (isDebug) Logger.log(logTag, "left application")
            }
        }
        val adOptions = AdColonyAdOptions()
        // initialize returns false for a null requestId, so this line is reached only after that
        // check saw a non-null value.
        AdColony.requestAdView(requestId!!, listener, adSize, adOptions)
    }

    override fun registerView(root: View, cover: View?, clickViews: List<View?>?, holder: AdViewHolder?) {
        super.registerView(root, cover, clickViews, holder)
        // Registering a view is itself reported as a show, in addition to the listener's onOpened.
        onShow()
    }

    /**
     * Anything other than an AdColonyAdView is left untouched.
     */
    override fun destroyAd(ad: Any) {
        (ad as? AdColonyAdView)?.destroy()
    }

}

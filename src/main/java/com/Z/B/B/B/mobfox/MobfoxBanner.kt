/*
 * Loads a Mobfox banner of a fixed size, 320 by 50 by default, and forwards the SDK's callbacks to
 * the BaseAdLoader events onLoaded, onShow, onClick2, onClose and onError2. The loaded MFXBanner
 * is what isAvailableIn later attaches to a parent view and what destroyAd releases.
 */
package com.Z.B.B.B.mobfox

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.Z.B.B.B.mobfox.MobfoxAds.DefaultAdOption
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import com.mobfox.android.MobfoxSDK

open class MobfoxBanner(context: Context,
                        adOption: DefaultAdOption,
                        private val width: Int = 320,
                        private val height: Int = 50)
    : BaseAdLoader(adOption), IconProvider {
    private val tag: String = MobfoxBanner::class.java.name
    /**
     * An Activity is kept as given; any other context is replaced by
     * AppContext.getAppContext().
     */
    private val context: Context = if (context is Activity) context else AppContext.getAppContext()

    init {
        // Runs on every construction, so each new loader repeats the SDK init with the resolved
        // context.
        MobfoxAds.init(this.context)
    }

    override fun doLoad() {
        // Reports an error instead of loading if init has not completed.
        if (!MobfoxAds.isInitialized()) {
            onError2("no init")
            return
        }
        // The loader's requestId goes into createBanner together with the size and a listener
        // bound to this loader.
        val s = this.requestId
        val b = MobfoxSDK.createBanner(context, width, height, s, object : MobfoxSDK.MFXBannerListener {
            override fun onBannerLoaded(mfxBanner: MobfoxSDK.MFXBanner?) {
                Logger.log(tag, "loaded")
                // A null banner on success is reported as a load failure, so onLoaded only ever
                // receives a non-null banner.
                if (mfxBanner == null) {
                    onError2("loaded but obj is null")
                    return
                }
                onLoaded(mfxBanner)
            }

            override fun onBannerFinished(mfxBanner: MobfoxSDK.MFXBanner?) {
                Logger.log(tag, "finished")

            }

            override fun onBannerClosed(mfxBanner: MobfoxSDK.MFXBanner?) {
                Logger.log(tag, "closed")
                onClose()
            }

            override fun onBannerShown(mfxBanner: MobfoxSDK.MFXBanner?) {
                Logger.log(tag, "shown")
                onShow()
            }

            override fun onBannerClicked(mfxBanner: MobfoxSDK.MFXBanner?, s: String?) {
                Logger.log(tag, "clicked: $s")
                onClick2()
            }

            override fun onBannerLoadFailed(mfxBanner: MobfoxSDK.MFXBanner?, error: String?) {
                Logger.log(tag, "loadFailed $error")
                onError2(error?:"unknown")
            }
        })
        // Refresh is set to 0 on the handle before loadBanner starts the request.
        MobfoxSDK.setBannerRefresh(b, 0)
        MobfoxSDK.loadBanner(b)
    }

    override fun isAvailableIn(parentView: ViewGroup): Boolean {
        // Returns false when adObject is not an MFXBanner. Otherwise it attaches the banner view
        // to parentView as a side effect and returns true.
        val banner = adObject as? MobfoxSDK.MFXBanner
        return banner?.let {
            MobfoxSDK.addBannerViewTo(banner, parentView)
            true
        }?:false
    }

    override fun destroyAd(ad: Any) {
        (ad as? MobfoxSDK.MFXBanner)?.let {
            MobfoxSDK.releaseBanner(it)
        }
    }

    /**
     * Null because the banner view is attached only through isAvailableIn.
     */
    override fun getAdView(): View? {
        return null
    }

    override val type: Int get() {
        return 151
    }
}

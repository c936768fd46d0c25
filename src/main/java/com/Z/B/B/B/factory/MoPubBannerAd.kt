/*
 * Wraps a MoPub banner in the BaseAdLoader lifecycle. doLoad builds a MoPubView, sets its ad unit
 * to requestId and loads it. The listener turns banner results and clicks into onLoaded, onError2
 * and onClick2. The loaded view becomes the ad object, which getAdView reads and destroyAd
 * releases. Impression and close are reported by registerView and unregisterView2 after the base
 * class has handled them.
 */
package com.Z.B.B.B.factory

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubBannerAd constructor(context: Context) : BaseAdLoader(), IconProvider  {

    private var clickUrl: String? = null

    /**
     * doLoad builds the MoPubView on this application context rather than on the context passed
     * in.
     */
    private val appContext: Context = context.applicationContext

    override fun getWeight(): Int? {
        return super<IconProvider>.getWeight()
    }

    override fun getPrice(): Int? {
        return super<IconProvider>.getPrice()
    }

    fun setClickUrl(clickUrl: String?) {
        this.clickUrl = clickUrl
    }


    override fun doLoad() {
        val mopubView = MoPubView(appContext)
        if (isDebug) mopubView.setTesting(true)

        mopubView.setAdUnitId(requestId)
        mopubView.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerExpanded(moPubView: MoPubView?) {
            }

            override fun onBannerLoaded(moPubView: MoPubView?) {
                // Results that arrive while state is 3, 4, 5 or 6 are dropped, so onLoaded is
                // never called from those states. onBannerFailed uses the same check.
                if (state == 3 || state == 4 || state == 5 || state == 6) return

                // Passes the view created above, not the callback argument, so the ad object is
                // always this loader's own view.
                onLoaded(mopubView)
            }


            override fun onBannerFailed(moPubView: MoPubView?, moPubErrorCode: MoPubErrorCode?) {
                if (state == 3 || state == 4 || state == 5 || state == 6) return
                mopubView?.apply {
                    setBannerAdListener(null)
                    destroy()
                }

                onError2(moPubErrorCode?.toString() ?: "unknown")
            }

            override fun onBannerCollapsed(moPubView: MoPubView?) {
            }

            // The URL is stored before onClick2 runs, so it is already set when the click is
            // handled.
            override fun onBannerClicked(moPubView: MoPubView?, url: String?) {
                setClickUrl(url)
                onClick2()
            }
        }

        mopubView.loadAd()
    }

    override fun registerView(parentView: View, clickView: View?, clickableViews: List<View?>?, viewHolder: AdViewHolder?) {
        super.registerView(parentView, clickView, clickableViews, viewHolder)

        onShow()
    }

    override fun unregisterView2() {
        super.unregisterView2()
        onClose()
    }

    /**
     * Detaches the view from its parent first, then clears the listener and destroys the view. Ad
     * objects of any other type are left alone.
     */
    override fun destroyAd(adObject: Any) {
        if(adObject!= null && adObject is MoPubView) {
            val parent = adObject.getParent()
            if(parent != null && parent is ViewGroup) {
                parent.removeView(adObject)
            }

            adObject.setBannerAdListener(null)
            adObject.destroy()
        }
    }

    /**
     * Returns null both when there is no ad object and when it is not a MoPubView.
     */
    override fun getAdView(): View? {
        return  adObject?.run {
            if (this is MoPubView) {
                this
            }
            else {
                null
            }
        }
    }

    override val type: Int get() {
        return 30
    }


}

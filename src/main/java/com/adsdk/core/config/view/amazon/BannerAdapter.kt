/*
 * Loads one library banner into a FrameLayout that this loader owns and reports its lifecycle
 * through BaseAdLoader callbacks. The init block picks the banner size from the device class and
 * mode, then runs the shared setup; doLoad fails with "no init" if that setup did not succeed.
 * Each load builds a fresh container and AdLayout and wires a listener that maps click, failure
 * and load onto onClick2, onError2 and onLoaded. getAdView gives the host the container, not the
 * AdLayout, while destroyAd and setName tear the container down.
 */
package com.adsdk.core.config.view.amazon

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdLayout
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.AdSize
import com.amazon.device.ads.r
import com.amazon.device.ads.tf

/**
 * Adapter for amazon banner ads.
 */
internal class BannerAdapter(context: Context, private val adOptions : AdManager.AdOptions, mode: Int = adOptions.mode)
    : BaseAdLoader(adOptions), IconProvider {

    /**
     * The application context is kept so the views built in doLoad hold no Activity.
     */
    private val appContext: Context = context.applicationContext
    private var container: FrameLayout? = null

    /**
     * Only a starting value; the init block always replaces it.
     */
    private var adSize: AdSize = AdSize.n

    init {
        // With the default mode 0, a tablet gets AdSize.Z and a phone gets AdSize.B. Mode 1 and
        // any other mode give AdSize.n on both.
        adSize = if (AdManager.isTablet()) {
            when (mode) {
                0 -> AdSize.Z
                1 -> AdSize.n
                else -> AdSize.n
            }
        } else {
            when (mode) {
                0 -> AdSize.B
                1 -> AdSize.n
                else -> AdSize.n
            }
        }
        AdManager.initializeWithOptions(adOptions.appKey, isDebug)
    }

    override fun setName(name: String) {
        // An empty name stores the literal "null" and passes the string to destroyAd. A String is
        // never an AdLayout, so that call only empties and drops the container.
        if (TextUtils.isEmpty(name)) {
            super.setName("null")
            destroyAd(name)
        } else {
            super.setName(name)
        }
    }

    override fun doLoad() {
        if (!AdManager.isInitialized) {
            this.onError2("no init")
            return
        }
        // A new container is created on each load; an earlier one is replaced without being
        // cleared here.
        container = FrameLayout(appContext)
        val adLayout = AdLayout(appContext, adSize)
        // -1 is MATCH_PARENT for both dimensions, so the banner fills the container and is centred
        // in it.
        val params = FrameLayout.LayoutParams(-1, -1, Gravity.CENTER)
        adLayout.setLayoutParams(params)
        container?.addView(adLayout)
        adLayout.setListener(object : tf() {
            override fun B(ad: r?) {
                onClick2()
            }

            // On failure the listener is removed and m() is called before the error is reported as
            // "text,(code)". With a null adError the message is "unknown,(-1)".
            override fun B(ad: r?, adError: AdError?) {
                if (adLayout != null) {
                    adLayout.setListener(null)
                    adLayout.m()
                }
                this@BannerAdapter.onError2("${adError?.n() ?: "unknown"},(${adError?.B() ?: -1})")
            }

            override fun Z(ad: r?) {}

            override fun r(ad: r?) {}

            override fun B(ad: r?, adProperties: AdProperties?) {
                // Queues the first-draw onShow, then onLoaded gives the AdLayout itself to the
                // base class.
                isConfigEnabled()
                this@BannerAdapter.onLoaded(adLayout)
            }

            override fun n(ad: r?) {}

            override fun B(ad: r?, rect: Rect?) {}
        })
        adLayout.e()
    }

    override fun registerView(host: View, adView: View?, unRegisterView: List<View?>?, viewHolder: AdViewHolder?) {
        super.registerView(host, adView, unRegisterView, viewHolder)
        // Reports a show each time the base class registers the view.
        onShow()
    }

    override fun unregisterView2() {
        super.unregisterView2()
        onClose()
    }

    /**
     * Accepts any object. Only an AdLayout is detached from its parent, unhooked and passed to
     * m(); the container is cleared in every case.
     */
    override fun destroyAd(adObject: Any) {
        adObject?.let {
            if (adObject is AdLayout) {
                adObject.parent?.let {
                    if (it is ViewGroup) {
                        it.removeView(adObject)
                    }
                }
                adObject.setListener(null)
                adObject.m()
            }
        }

        container?.removeAllViews()
        container = null
    }

    override fun getAdView(): View? {
        return container
    }

    /**
     * Despite its name this returns nothing. It adds a pre-draw listener to the current container
     * that removes itself on the first draw, calls onShow and returns false, which cancels that
     * one drawing pass. Nothing is registered when the container is null.
     */
    private fun isConfigEnabled() {
        val observer = container?.viewTreeObserver
        observer?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // A ViewTreeObserver can stop being alive when the view is reattached, so in that
                // case removal goes through the container's current observer.
                if (!observer.isAlive) {
                    container?.viewTreeObserver?.removeOnPreDrawListener(this)
                } else {
                    observer.removeOnPreDrawListener(this)
                }
                onShow()
                return false
            }

        })
    }

    /**
     * Matches code 50 in the provider's createSession and getSizes.
     */
    override val type: Int get() {
        return 50
    }

    companion object
}

/*
 * Loads a modeless interstitial into a container owned by this loader and shows it by launching
 * the library's modeless activity with this loader. doLoad builds a full-size FrameLayout, wraps
 * it in an Lo kept in interstitialAd, wires the listener and starts the load. isConfigEnabled
 * returns the container and queues a one-time pre-draw hook that calls n() and onShow. container
 * and interstitialAd are shared by these paths, and both destroyAd and a load failure clear them.
 */
package com.adsdk.core.config.view.amazon

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.AmazonModelessInterstitialAdActivity
import com.amazon.device.ads.Lo
import com.amazon.device.ads.r
import com.amazon.device.ads.tf

/**
 * Adapter for amazon modeless interstitial ads.
 */
class ModelessInterstitialAdapter(context: Context, private val adOptions: AdManager.AdOptions)
    : BaseAdLoader(adOptions), AdGate {

    private val appContext: Context = context.applicationContext
    private var container: FrameLayout? = null
    /**
     * Set when a load starts and again in proceed, and set to null by destroyAd.
     */
    private var interstitialAd: Lo? = null

    init {
        AdManager.initializeWithOptions(adOptions.appKey, isDebug)
    }

    override fun setName(name: String) {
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
        container = FrameLayout(appContext)
        container?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val interstitialAd = Lo(container)
        // Stored in the field so destroyAd and the pre-draw hook can reach it.
        this.interstitialAd = interstitialAd
        interstitialAd.B(object : tf() {
            override fun B(ad: r?) {
                onClick2()
            }

            // Unhooks the Lo and calls r() on it, drops the container, then reports "text,(code)",
            // or "unknown,(-1)" when errorCode is null.
            override fun B(ad: r?, errorCode: AdError?) {
                interstitialAd?.let {
                    it.B(null)
                    it.r()
                }
                container = null
                this@ModelessInterstitialAdapter.onError2("${errorCode?.n() ?: "unknown"},(${errorCode?.B() ?: -1})")
            }

            override fun Z(ad: r?) {}

            override fun r(ad: r?) {}

            override fun B(ad: r?, adProperties: AdProperties?) {
                // The Lo is given to the base class as the loaded object, which proceed checks.
                this@ModelessInterstitialAdapter.onLoaded(interstitialAd)
            }

            override fun n(ad: r?) {}

            override fun B(ad: r?, rect: Rect?) {}
        })
        interstitialAd.B()
    }

    /**
     * Ignores its argument. It detaches the container from any parent, then unhooks the stored Lo
     * and calls r() on it, leaving both fields null.
     */
    override fun destroyAd(adObject: Any) {
        val group = container?.parent
        if (group != null && group is ViewGroup) {
            group.removeView(container)
        }
        container = null
        interstitialAd?.let {
            it.B(null)
            it.r()
        }
        interstitialAd = null
    }

    /**
     * Queues the first-draw hook and returns the current container, which is null before any load
     * and after destroyAd or a failed load.
     */
    fun isConfigEnabled(): View? {
        release()
        return container
    }

    override fun proceed() {
        // Showing needs a live container, a loaded Lo and a state of 3. Otherwise the call
        // returns silently.
        val adContainer = container ?: return
        val adObject = this.adObject ?: return
        if (adObject !is Lo  || state != 3) return
        runOnMainThread(Runnable {
            try {
                // Stores the loaded object in the field again before the launch. On an exception
                // the stack trace is printed and the loader is destroyed.
                interstitialAd = adObject
                AmazonModelessInterstitialAdActivity.launch(this)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                destroy2()
            }
        })
    }

    /**
     * The listener runs once. It removes itself, through the container's current observer if the
     * captured one is no longer alive, calls n() on the Lo and onShow, and returns false to cancel
     * that drawing pass.
     */
    private fun release() {
        val observer = container?.viewTreeObserver
        observer?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (!observer.isAlive) {
                    container?.viewTreeObserver?.removeOnPreDrawListener(this)
                } else {
                    observer.removeOnPreDrawListener(this)
                }
                interstitialAd?.n()
                onShow()
                return false
            }

        })
    }

    /**
     * Matches code 52 in the provider.
     */
    override val type: Int get() {
        return 52
    }
}

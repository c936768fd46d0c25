/*
 * Loads and shows a full-screen interstitial through the library's hn object. The init block runs
 * the shared setup. doLoad creates an hn bound to the application context, attaches a listener
 * that forwards click, failure and load to the base class, and starts the load. proceed shows the
 * loaded ad later on the main thread.
 */
package com.adsdk.core.config.view.amazon

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.hn
import com.amazon.device.ads.r
import com.amazon.device.ads.tf

/**
 * Adapter for amazon interstitial ads.
 */
internal class InterstitialAdapter(context: Context, private val adOptions : AdManager.AdOptions)
    : BaseAdLoader(adOptions), AdGate {

    private val appContext: Context = context.applicationContext

    init {
        AdManager.initializeWithOptions(adOptions.appKey, isDebug)
    }

    /**
     * As in the banner adapter, an empty name becomes "null" and the string goes to destroyAd,
     * which ignores anything that is not an hn.
     */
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
        val interstitialAd = hn(appContext)
        interstitialAd.B(object : tf() {
            override fun B(ad: r?) {
                onClick2()
            }

            override fun B(ad: r?, errorCode: AdError?) {
                // Clears the listener before reporting the error, which reads "unknown,(-1)" when
                // errorCode is null.
                interstitialAd.B(null)
                this@InterstitialAdapter.onError2("${errorCode?.n() ?: "unknown"},(${errorCode?.B() ?: -1})")
            }

            // Unlike the other adapters, this callback tears the loader down through destroy2.
            override fun Z(ad: r?) {
                destroy2()
            }

            override fun r(ad: r?) {}

            override fun B(ad: r?, adProperties: AdProperties?) {
                // Passes the hn itself as the loaded object, and proceed later requires exactly
                // this type.
                this@InterstitialAdapter.onLoaded(interstitialAd)
            }

            override fun n(ad: r?) { }

            override fun B(ad: r?, rect: Rect?) {}
        })
        interstitialAd.n()
    }

    /**
     * Only detaches the listener; this method does nothing else to the hn.
     */
    override fun destroyAd(adObject: Any) {
        adObject?.let {
            if (adObject is hn) {
                adObject.B(null)
            }
        }
    }

    override fun proceed() {
        val adObject = this.adObject ?: return
        // Showing requires a loaded hn and a state of 3.
        if (adObject !is hn || state != 3) return
        runOnMainThread(Runnable {
            try {
                // onShow is reported before Q() is called. If either throws, the stack trace is
                // printed and the loader is destroyed.
                onShow()
                adObject.Q()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                destroy2()
            }
        })
    }

    /**
     * Matches code 51 in the provider.
     */
    override val type: Int get() {
        return 51
    }
}

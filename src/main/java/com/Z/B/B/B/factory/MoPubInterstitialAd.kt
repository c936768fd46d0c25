/*
 * Loads a MoPub interstitial and shows it on demand. doLoad creates the MoPubInterstitial,
 * forwards its failure, click, dismiss, load and shown callbacks to onError2, onClick2, onClose,
 * onLoaded and onShow, and starts loading. The loaded interstitial becomes the ad object. proceed
 * later shows it through AdGate's runWhenReady, and destroyAd clears its listener and destroys it.
 */
package com.Z.B.B.B.factory

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.android.absbase.AppContext
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class MoPubInterstitialAd constructor(mContext: Context) : BaseAdLoader(), AdGate  {
    private val appContext = mContext

    override fun runWhenReady(context: Context?, runnable: Runnable) {
        super<AdGate>.runWhenReady(context, runnable)
    }

    override fun doLoad() {
        // Built on the current Activity (AppContext), not on the constructor context. Throws
        // NullPointerException if requestId is unset.
        val mopubInterstitial = MoPubInterstitial((AppContext.getCurrentActivity()?.get() as Activity), requestId!!)
        if (isDebug) {
            mopubInterstitial.setTesting(true)
        }
        mopubInterstitial.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialFailed(moPubInterstitial: MoPubInterstitial?, moPubErrorCode: MoPubErrorCode?) {
                // A failed interstitial is detached and destroyed before the error is reported. A
                // null error code is reported as "unknown".
                mopubInterstitial?.apply {
                    setInterstitialAdListener(null)
                    destroy()
                }
                onError2(moPubErrorCode?.toString() ?: "unknown")
            }

            override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial?, s: String?) {
                onClick2()
            }

            override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial?) {
                onClose()
            }

            override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial?) {
                // Passes the instance built above, so the ad object is the interstitial that
                // proceed will show.
                onLoaded(mopubInterstitial)
            }


            override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial?) {
                onShow()
            }

        }

        mopubInterstitial.load()
    }

    /**
     * Only a MoPubInterstitial is released; any other object passed in is ignored.
     */
    override fun destroyAd(adObject: Any) {
        if (adObject?.run {
            if (this is MoPubInterstitial) {
                setInterstitialAdListener(null)
                destroy()
                true
            }
            else {
                false
            }
        } ?: false) return
    }


    override fun proceed() {
        adObject?.run {
            // Because run is inline, this return exits proceed itself. Nothing happens unless the
            // ad object is a MoPubInterstitial and state is 3.
            if (this !is MoPubInterstitial || state != 3) return

            // On the main thread it first tracks a "callshow" event for requestId, then defers
            // show() to runWhenReady with the constructor context.
            runOnMainThread {
                trackEvent(requestId, "callshow")
                runWhenReady(appContext, Runnable {
                    try {
                        show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        trackError(requestId, "show error:" + e.message)
                        destroy2()
                    }
                })
            }
        }
    }

    override val type: Int get() {
        return 31
    }


}

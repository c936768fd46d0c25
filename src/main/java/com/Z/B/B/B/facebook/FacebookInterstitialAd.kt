/*
 * Loads an Audience Network interstitial and shows it at most once per load. doLoad creates the
 * InterstitialAd with requestId and maps its displayed, dismissed, click, load and error callbacks
 * onto onShow, onClose, onClick2, onLoaded and onError2. proceed shows the ad only when it is
 * still valid and state is 3, posting to the main thread and waiting on runWhenReady. The shown
 * flag blocks repeat shows until destroyAd clears it.
 */
package com.Z.B.B.B.facebook

import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.android.absbase.helper.internal.BaseApp
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAd constructor(context: Context, options: AudienceNetworkProvider.AdOptions = AudienceNetworkProvider.AdOptions()) : BaseAdLoader(options), AdGate {
    /**
     * The app instance from BaseApp is used when it is a Context; otherwise the caller's context
     * is kept.
     */
    private val context = BaseApp.getInstance() as? Context ?: context

    companion object {
        private fun notifyAdError(interstitialAd: FacebookInterstitialAd, error: String) {
            interstitialAd.onError2(error)
        }

        private fun notifyInterstitialDisplayed(interstitialAd: FacebookInterstitialAd) {
            interstitialAd.onShow()
        }

        private fun notifyInterstitialDismissed(interstitialAd: FacebookInterstitialAd) {
            interstitialAd.onClose()
        }

        private fun notifyAdClicked(interstitialAd: FacebookInterstitialAd) {
            interstitialAd.onClick2()
        }

        private fun notifyAdLoaded(interstitialAd: FacebookInterstitialAd, ad: Any) {
            interstitialAd.onLoaded(ad)
        }

        private fun getContext(interstitialAd: FacebookInterstitialAd): Context {
            return interstitialAd.context
        }
    }

    /**
     * Once an InterstitialAd is held, validity follows the SDK's invalidation flag; otherwise the
     * base rule applies.
     */
    override val isValid: Boolean get() {
        return adObject.let {
            if (it is InterstitialAd) !it.isAdInvalidated else super.isValid
        }
    }

    init {
        FacebookUtils.initialize()
    }

    private var shown = false

    override fun doLoad() {
        if (!FacebookUtils.isSupported()) {
            onError2(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
            return
        }
        val interstitialAd = InterstitialAd(context, requestId)
        with(interstitialAd) {
            setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    notifyInterstitialDisplayed(this@FacebookInterstitialAd)
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    notifyInterstitialDismissed(this@FacebookInterstitialAd)
                }

                override fun onError(ad: Ad, error: AdError?) {
                    // The ad loses its listener and is destroyed before the error is reported; a
                    // null error becomes "unknown".
                    interstitialAd?.run {
                        setAdListener(null)
                        destroy()
                    }
                    notifyAdError(this@FacebookInterstitialAd, error?.errorMessage ?: "unknown")
                }

                override fun onAdLoaded(ad: Ad) {
                    notifyAdLoaded(this@FacebookInterstitialAd, ad)
                }

                // Impressions are not forwarded; display is reported by onInterstitialDisplayed.
                override fun onLoggingImpression(ad: Ad) {
                }

                override fun onAdClicked(ad: Ad) {
                    notifyAdClicked(this@FacebookInterstitialAd)
                }

            })
            loadAd()
        }
    }

    override fun destroyAd(ad: Any) {
        if (ad is InterstitialAd) {
            ad.setAdListener(null)
            ad.destroy()
        }
        // Clearing shown lets proceed show the next loaded ad.
        shown = false
    }

    override fun proceed() {
        (adObject as? InterstitialAd)?.let { ad ->
            if (!shown) {
                // Nothing happens unless the ad is valid and state equals 3. A call that fails
                // these checks leaves shown false, so a later proceed can still try.
                if (isValid && state == 3) {
                    runOnMainThread(Runnable {
                        trackEvent(requestId, "callshow")
                        // The show call waits on runWhenReady with the stored context. If show
                        // throws, the exception is printed, tracked as "show error:" plus its
                        // message, and the loader is destroyed through destroy2.
                        runWhenReady(getContext(this@FacebookInterstitialAd), Runnable {
                            try {
                                ad.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                trackError(requestId, "show error:" + e.message)
                                destroy2()
                            }
                        })
                    })
                    // shown is set as soon as the task is posted, before show runs, so a second
                    // proceed in between posts nothing.
                    shown = true
                }
            }
        }

    }

    override val type: Int get() {
        return 11
    }
}

/*
 * Loads an AdMob interstitial and shows it later on request. doLoad does the same debug
 * test-device check as the banner, creates the InterstitialAd for requestId and hands it to the
 * base through onLoaded. Listener events map to onError2, onShow, onClose and onClick2. proceed is
 * the second step: it shows the stored ad on the main thread once the base holds it in a valid
 * state.
 */
package com.ads.admob

import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialAd(context: Context) :
  BaseAdLoader(), AdGate {

  private val appContext: Context = context.applicationContext

  override fun doLoad() {

    val request = AdRequest.Builder()
    if (isDebug) request.addTestDevice(AdmobHelper.getTestDeviceId())

    val finalRequest = request.build()
    if (isDebug && !finalRequest.isTestDevice(appContext)) throw RuntimeException("admob add test device faild....")

    val itAd = InterstitialAd(appContext)
    itAd.adUnitId = requestId

    itAd.adListener = object : AdListener() {
      override fun onAdFailedToLoad(errorCode: Int) {
        // On failure only the listener is cleared, because InterstitialAd has no destroy call
        // here.
        itAd.adListener = null
        onError2(AdmobHelper.getErrorMessage(errorCode))
      }

      override fun onAdOpened() {
        // Unlike the banner, the show event comes from the SDK's opened callback.
        onShow()
      }

      override fun onAdClosed() {
        onClose()
      }

      override fun onAdLeftApplication() {
        onClick2()
      }

      override fun onAdLoaded() {
        onLoaded(itAd)
      }

      override fun onAdClicked() {}

      override fun onAdImpression() {}

    }

    itAd.immersiveMode = true
    itAd.loadAd(finalRequest)
  }

  override fun destroyAd(obj: Any) {
    if (obj != null && obj is InterstitialAd) {
      obj.adListener = null
    }
  }

  override fun proceed() {
    val ad = adObject
    // The call is silently ignored unless adObject is an InterstitialAd, the base reports it
    // valid, and state equals 3.
    if (ad != null && ad is InterstitialAd && isValid && state == 3) {
      runOnMainThread(Runnable {
        trackEvent(requestId, "callshow")
        runWhenReady(appContext, Runnable {
          try {
            ad.show()
          } catch (e: Exception) {
            e.printStackTrace()
            // A failure in show is recorded under requestId, and then the loader is torn down
            // through destroy2.
            trackError(requestId, "show error:" + e.message)
            destroy2()
          }
        })
      })
    }
  }

  override val type: Int get() {
    return 21
  }

}

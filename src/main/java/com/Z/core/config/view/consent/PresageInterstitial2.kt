/*
 * Loads and shows a Presage interstitial for size 91, once consent allows it. Construction calls
 * PresageController.start, doLoad gates on the shared consent flag, and it builds the ad with the
 * current request id. The SDK callback then reports load, show, close and errors back to
 * BaseAdLoader. proceed shows the loaded ad on the main thread.
 */
package com.Z.core.config.view.consent

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import io.presage.common.AdConfig
import io.presage.interstitial.PresageInterstitial
import io.presage.interstitial.PresageInterstitialCallback

class PresageInterstitial2(context: Context, options: PresageController.ConsentOptions) : BaseAdLoader(options),
    AdGate {

  private var ad: PresageInterstitial? = null
  private val tag = PresageInterstitial2::class.java.name
  /**
   * Holds the application context, so the Activity check in doLoad falls through to the current
   * foreground activity.
   */
  private var appContext: Context = context.applicationContext

  init {
    // Runs for every new session, so each construction asks for consent again.
    PresageController.start(options.appKey)
  }

  override val type: Int get() = 91

  /**
   * Clears the callback on the held ad and ignores the argument, so no late callbacks reach this
   * loader.
   */
  override fun destroyAd(ad: Any) {
    this.ad?.setInterstitialCallback(null)
    this.ad = null
  }

  override fun proceed() {
    val loaded = adObject
    // Does nothing unless the BaseAdLoader's ad object is a Presage interstitial that reports it
    // is loaded.
    if (loaded is PresageInterstitial && loaded.isLoaded) {
      // Tracks "callshow" on the main thread first, then hands the actual show call to
      // runWhenReady.
      runOnMainThread(Runnable {
        trackEvent(requestId, "callshow")
        runWhenReady(appContext, Runnable {
          try {
            loaded.show()
          } catch (e: Exception) {
            e.printStackTrace()
            trackError(requestId, "show error:" + e.message)
            // A show failure is tracked with its message and then tears the session down.
            destroy2()
          }
        })
      })
    }
  }

  override fun runWhenReady(context: Context?, runnable: Runnable) {
    super.runWhenReady(context, runnable)
  }

  override fun doLoad() {
    if (PresageController.isConsentGiven.not()) {
      // The message prefers the answer name, for example "error: REFUSAL", then the consent error
      // state, then "unknown".
      onError2("error: ${PresageController.answerName ?: PresageController.state ?: "unknown"}")
      return
    }
    // If no current activity is available, the cast below throws.
    val actContext = if (appContext is Activity) appContext else AppContext.getCurrentActivity()?.get()
    // requestId must already be set when doLoad runs, or this throws.
    val config = AdConfig(requestId!!)
    val ad = PresageInterstitial(actContext as Activity, config)
    this.ad = ad
    ad.setInterstitialCallback(object : PresageInterstitialCallback {
      override fun onAdNotLoaded() {
        if (isDebug) Logger.logEvent(tag, "on ad not loaded")
      }

      override fun onAdLoaded() {
        //An ad is loaded, ready to be shown
        if (isDebug) Logger.logEvent(tag, "on ad loaded")
        // Passing the ad to onLoaded makes it the adObject that proceed later checks.
        onLoaded(ad)
      }

      override fun onAdNotAvailable() {
        //No ad available at this moment
        if (isDebug) Logger.logEvent(tag, "on ad not available")
        onError2("on ad not available")
      }

      override fun onAdAvailable() {
        if (isDebug) Logger.logEvent(tag, "on ad available")
      }

      override fun onAdError(errorCode: Int) {
        //Something gone wrong during the loading of this ad
        if (isDebug) Logger.logEvent(tag, "on ad error $errorCode")
        // Turns the SDK's numeric code into a readable reason. For example, 1 becomes "phone not
        // connected to internet", and any code outside 0 to 5 becomes "unknown".
        val errorReason = when (errorCode) {
          0 -> "load failed"
          1 -> "phone not connected to internet"
          2 -> "ad disabled"
          3 -> "various error (configuration file not synced)"
          4 -> "ad expires in 4 hours if it was not shown"
          5 -> "start method not called"
          else -> "unknown"
        }
        onError2(errorReason)
        // After reporting the error, the session is destroyed, which also clears the ad's callback
        // through destroyAd.
        destroy2()
      }

      override fun onAdClosed() {
        if (isDebug) Logger.logEvent(tag, "on ad closed")
        // onClose is delayed by 300 ms instead of firing the moment the SDK reports the close.
        runDelayed(Runnable { onClose() }, 300L)
      }

      override fun onAdDisplayed() {
        if (isDebug) Logger.logEvent(tag, "on ad displayed")
        onShow()
      }
    })
    ad.load()
  }
}

/*
 * Loads and shows a Presage rewarded opt-in video for size 93, gated on the shared consent flag
 * like the interstitial loader. The SDK callback forwards the load, show, close, error and reward
 * events to BaseAdLoader. proceed shows the loaded video on the main thread. Unlike the
 * interstitial loader, this loader keeps no field of its own for the ad.
 */
package com.Z.core.config.view.consent

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import io.presage.common.AdConfig
import io.presage.common.network.models.RewardItem
import io.presage.interstitial.optinvideo.PresageOptinVideo
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback

class PresageOptinVideo2(context: Context, options: PresageController.ConsentOptions) : BaseAdLoader(options),
  Dismissible {

  private val tag = PresageOptinVideo2::class.java.name
  private var appContext: Context = context.applicationContext

  init {
    // Every new session calls start, which asks for consent again.
    PresageController.start(options.appKey)
  }

  override val type: Int get() = 93

  /**
   * Does nothing, because this loader keeps no reference to the video or its callback.
   */
  override fun destroyAd(ad: Any) {
  }

  override fun proceed() {
    val loaded = adObject
    // Only the type is checked here. isLoaded is checked later, inside the main-thread task.
    if (loaded is PresageOptinVideo) {
      runOnMainThread(Runnable {
        try {
          if (loaded.isLoaded) {
            loaded.show()
          }
        } catch (e: Exception) {
          e.printStackTrace()
          // A show exception tears the session down; no error is tracked here.
          destroy2()
        }
      })
    }
  }

  override fun doLoad() {
    if (PresageController.isConsentGiven.not()) {
      // Uses the answer name, then the consent error state, then "unknown", for example "error:
      // NO_ANSWER".
      onError2("error: ${PresageController.answerName ?: PresageController.state ?: "unknown"}")
      return
    }
    // The application context is not an Activity, so the current activity is used. The cast throws
    // when there is none.
    val actContext = if (appContext is Activity) appContext else AppContext.getCurrentActivity()?.get()
    // requestId must be set before loading, or this throws.
    val config = AdConfig(requestId!!)
    val ad = PresageOptinVideo(actContext as Activity, config)
    ad.setOptinVideoCallback(object : PresageOptinVideoCallback {
      override fun onAdAvailable() {
        if (isDebug) Logger.log(tag, "ad available")
      }

      override fun onAdNotAvailable() {
        //No ad available at this moment
        if (isDebug) Logger.log(tag, "no ad available")
        onError2("on ad not available")
      }

      override fun onAdLoaded() {
        //An ad is loaded, ready to be shown
        if (isDebug) Logger.log(tag, "an ad in loaded, ready to be shown")
        // onLoaded stores the video as adObject, which proceed reads.
        onLoaded(ad)
      }

      override fun onAdNotLoaded() {
        if (isDebug) Logger.log(tag, "on ad not loaded")
      }

      override fun onAdDisplayed() {
        if (isDebug) Logger.log(tag, "ad displayed")
        onShow()
      }

      override fun onAdClosed() {
        if (isDebug) Logger.log(tag, "ad closed")
        // onClose is called at once here, with no delay.
        onClose()
      }

      override fun onAdError(errorCode: Int) {
        if (isDebug) Logger.log(tag, "on ad error $errorCode")
        val errorReason = when (errorCode) {
          0 -> "load failed"
          1 -> "phone not connected to internet"
          2 -> "ad disabled"
          3 -> "various error (configuration file not synced)"
          4 -> "ad expires in 4 hours if it was not shown"
          5 -> "start method not called"
          else -> "unknown"
        }
        // Reports the reason but does not destroy the session, unlike the interstitial error path.
        onError2(errorReason)
      }

      override fun onAdRewarded(item: RewardItem?) {
        if (isDebug) Logger.log(tag, "rewarded: $item")
        // Missing reward fields become safe defaults. A value of "5" gives 5; a value of "x" or
        // null gives 0, and a null name gives "".
        onRewarded2(item?.name ?: "", item?.value?.toIntOrNull() ?: 0)
      }
    })
    ad.load()
  }
}

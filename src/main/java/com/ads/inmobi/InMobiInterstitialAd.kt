/*
 * Loads and shows an InMobi interstitial through BaseAdLoader, and also serves as the parent of
 * InMobiFullscreenAd. Construction picks the context and initialises InMobiManager. doLoad checks
 * that setup and the numeric unit id, then loads an InMobiInterstitial whose listener maps SDK
 * events to onLoaded, onError2, onClick2, onShow, onClose and onRewarded2. Later, proceed shows
 * the loaded ad on the main thread once AdGate's runWhenReady lets it run.
 */
package com.ads.inmobi

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

open class InMobiInterstitialAd(context: Context, adOption: InMobiManager.InMobiOptions) : BaseAdLoader(adOption), AdGate {
  private val tag = InMobiInterstitialAd::class.java.name
  private val context: Context = if (context is Activity) context else AppContext.getAppContext()

  init {
    InMobiManager.init(this.context, adOption.appId)
  }

  override fun runWhenReady(context: Context?, runnable: Runnable) {
    // Names AdGate's runWhenReady explicitly, so that implementation is the one used here.
    super<AdGate>.runWhenReady(context, runnable)
  }

  /**
   * Whatever its name says, this returns the stored context, which proceed hands to runWhenReady.
   */
  protected fun isConfigEnabled(): Context {
    return context
  }

  override fun doLoad() {
    if (!InMobiManager.inited) {
      onError2("no init")
      return
    }
    // Unit ids must parse as a Long: "1234" gives 1234L, and a null or non-numeric requestId fails
    // the load.
    val unitId = requestId?.toLongOrNull()
    if (unitId == null) {
      onError2("unitId is no long: $requestId")
      return
    }
    val ins = InMobiInterstitial(context, unitId, object : InterstitialAdEventListener() {
      override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial?) {
        Logger.log(tag, "onAdLoadSucceeded")
        val interstitial = inMobiInterstitial
        // A success callback with a null ad is treated as a load failure.
        if (interstitial == null) {
          onError2("ret is null")
          return
        }
        onLoaded(interstitial)
      }

      override fun onUserLeftApplication(ad: InMobiInterstitial?) {
        Logger.log(tag, "onUserLeftApplication")
      }

      override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial?, status: InMobiAdRequestStatus?) {
        val reason = status?.message ?: "unknown"
        Logger.log(tag, "onAdLoadFailed:$reason")
        onError2(reason)
      }

      override fun onAdClicked(ad: InMobiInterstitial?, map: MutableMap<Any, Any>?) {
        Logger.log(tag, "onAdClicked")
        onClick2()
      }

      override fun onAdDisplayed(ad: InMobiInterstitial?) {
        Logger.log(tag, "onAdDisplayed")
        onShow()
      }

      override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus?) {
        Logger.log(tag, "onRequestPayloadCreationFailed")
      }

      override fun onAdDismissed(ad: InMobiInterstitial?) {
        Logger.log(tag, "onAdDismissed")
        onClose()
      }

      override fun onRewardsUnlocked(ad: InMobiInterstitial?, map: MutableMap<Any, Any>?) {
        Logger.log(tag, "onRewardsUnlocked: $map")
        // Each reward entry is only logged. onRewarded2 is called with "" and 1 whatever the map
        // holds, even when it is null.
        map?.apply {
          this.keys.forEach {
            Logger.log(tag, "Unlocked ${this[it]} $it")
          }
        }
        onRewarded2("", 1)
      }

      override fun onRequestPayloadCreated(bytes: ByteArray?) {
        Logger.log(tag, "onRequestPayloadCreated")
      }

      override fun onAdDisplayFailed(ad: InMobiInterstitial?) {
        super.onAdDisplayFailed(ad)
        Logger.log(tag, "onAdDisplayFailed")
      }

      override fun onAdReceived(ad: InMobiInterstitial?) {
        super.onAdReceived(ad)
        Logger.log(tag, "onAdReceived")
      }

      override fun onAdWillDisplay(ad: InMobiInterstitial?) {
        super.onAdWillDisplay(ad)
        Logger.log(tag, "onAdWillDisplay")
      }
    })
    ins.load()
  }

  override fun destroyAd(ad: Any) {
    // the interstitial itself is not destroyed here
    val isInterstitial = ad is InMobiInterstitial
  }

  override fun proceed() {
    val ad = adObject
    // Showing needs adObject to be an interstitial and state to equal 3. In any other case proceed
    // does nothing.
    if (ad is InMobiInterstitial && state == 3) {
      // Order of steps: switch to the main thread, track "callshow", wait for the gate, then call
      // show.
      runOnMainThread(Runnable {
        trackEvent(requestId, "callshow")
        runWhenReady(isConfigEnabled(), Runnable {
          try {
            ad.show()
          } catch (e: Exception) {
            // If show throws, the error is tracked with its message and destroy2 releases this
            // loader.
            e.printStackTrace()
            trackError(requestId, "show error:${e.message}")
            destroy2()
          }
        })
      })
    }
  }

  override val type get() = 142
}

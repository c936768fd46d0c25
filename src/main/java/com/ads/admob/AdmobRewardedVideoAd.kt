/*
 * Loads and shows an AdMob rewarded video through the SDK's rewarded instance. doLoad stores that
 * instance in a field, attaches a listener and loads it under requestId. The listener logs in
 * debug runs and forwards events to the base, including rewards through onRewarded2. The base
 * receives the loader itself as the loaded object. For that reason destroyAd and proceed work on
 * the stored field rather than on adObject.
 */
package com.ads.admob

import android.content.Context
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible
import com.android.absbase.helper.log.Logger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdmobRewardedVideoAd(context: Context) :
  BaseAdLoader(), Dismissible {

  private val tag: String = this.javaClass.name
  /**
   * The context is kept as given, unlike the other loaders, and later used both for loading and
   * for destroy.
   */
  private val context: Context = context
  private var rewardedVideoAd: RewardedVideoAd? = null

  override fun doLoad() {

    val instance = MobileAds.getRewardedVideoAdInstance(context)
    // The instance is stored before the debug check, so destroyAd can still release it if that
    // check throws.
    rewardedVideoAd = instance

    val request = AdRequest.Builder()
    if (isDebug) request.addTestDevice(AdmobHelper.getTestDeviceId())

    val finalRequest = request.build()
    if (isDebug && !finalRequest.isTestDevice(context)) throw RuntimeException("admob add test device faild....")

    instance.rewardedVideoAdListener = object : RewardedVideoAdListener {
      override fun onRewardedVideoAdClosed() {
        if (isDebug) Logger.log(tag, "closed")
        onClose()
      }

      override fun onRewardedVideoAdLeftApplication() {
        if (isDebug) Logger.log(tag, "left application")
        onClick2()
      }

      override fun onRewardedVideoAdLoaded() {
        if (isDebug) Logger.log(tag, "loaded")
        // The loader itself is passed, not the SDK object, which is why destroyAd ignores its
        // argument.
        onLoaded(this@AdmobRewardedVideoAd)
      }

      override fun onRewardedVideoAdOpened() {
        if (isDebug) Logger.log(tag, "opened")
        onShow()
      }

      override fun onRewardedVideoCompleted() {
        if (isDebug) Logger.log(tag, "completed")
      }

      override fun onRewarded(reward: RewardItem?) {
        if (isDebug) Logger.log(tag, "rewarded: ${reward?.amount ?: "null"}")
        // A null reward falls back to an empty type and amount 1, so the call becomes
        // onRewarded2("", 1).
        this@AdmobRewardedVideoAd.onRewarded2(reward?.type ?: "", reward?.amount ?: 1)
      }

      override fun onRewardedVideoStarted() {
        if (isDebug) Logger.log(tag, "started")
      }

      override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        if (isDebug) Logger.log(tag, "failed to load")
        // Only the raw code is reported here, without getErrorMessage.
        onError2("code:$errorCode")
      }

    }

    instance.immersiveMode = true
    instance.loadAd(requestId, finalRequest)

  }

  override fun destroyAd(obj: Any) {
    // The stored instance is destroyed with the kept context and then cleared, so a second call
    // does nothing.
    rewardedVideoAd?.destroy(context)
    rewardedVideoAd = null
  }

  override fun proceed() {
    val ad = rewardedVideoAd
    // Unlike the interstitial, this also checks isLoaded. It then shows directly on the main
    // thread, with no trackEvent or runWhenReady.
    if (ad != null && ad.isLoaded() && isValid && state == 3) {
      runOnMainThread(Runnable {
        try {
          ad.show()
        } catch (e: Exception) {
          e.printStackTrace()
          // A show failure is only printed and not tracked before destroy2 tears the loader down.
          destroy2()
        }
      })
    }
  }

  override val type: Int get() {
    return 24
  }
}

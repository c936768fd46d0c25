/*
 * Loads a fixed-size InMobi banner through BaseAdLoader and hands the loaded banner out as a view.
 * Construction picks a context and initialises InMobiManager with it and the option's appId.
 * doLoad checks that setup, turns requestId into a numeric unit id, and builds an InMobiBanner
 * whose listener forwards SDK events to the base callbacks (onLoaded, onError2, onClick2, onShow,
 * onClose). After a load succeeds, getAdView returns adObject, and destroyAd tears down a banner
 * passed back to it.
 */
package com.ads.inmobi

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import com.android.absbase.utils.ScreenUtils
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

open class InMobiBannerAd(context: Context, adOption: InMobiManager.InMobiOptions) : BaseAdLoader(adOption), IconProvider {
  private val tag = InMobiBannerAd::class.java.name
  /**
   * An Activity context is kept as given; any other context is swapped for the app context from
   * AppContext before the SDK is initialised with it.
   */
  private val context: Context = if (context is Activity) context else AppContext.getAppContext()
  /**
   * 320x50 dp in pixels, used for the view layout params; the SDK banner size is set with the same
   * 320x50 in dp.
   */
  private val bannerWidth = ScreenUtils.dpToPx(320f)
  private val bannerHeight = ScreenUtils.dpToPx(50f)

  init {
    // This runs on every construction, so each loader calls InMobiManager.init, and doLoad later
    // checks InMobiManager.inited before any SDK object is made.
    InMobiManager.init(this.context, adOption.appId)
  }

  override fun doLoad() {
    if (!InMobiManager.inited) {
      onError2("no init")
      return
    }
    // requestId must parse as a Long: for example "1234" gives 1234L, while "abc" or a null
    // requestId gives null and the load fails.
    val unitId = requestId?.toLongOrNull()
    if (unitId == null) {
      onError2("unitId is no long: $requestId")
      return
    }

    val banner = InMobiBanner(context, unitId)

    banner.setListener(object : BannerAdEventListener() {
      override fun onAdLoadSucceeded(ad: InMobiBanner?) {
        Logger.log(tag, "onAdLoadSucceeded")
        // If the SDK reports a null ad, the local banner is passed instead, so onLoaded always
        // receives a non-null object.
        onLoaded(ad ?: banner)
      }

      override fun onUserLeftApplication(banner: InMobiBanner?) {
        Logger.log(tag, "onUserLeftApplication")
      }

      override fun onAdLoadFailed(ad: InMobiBanner?, status: InMobiAdRequestStatus?) {
        val reason = status?.message ?: "unknown"
        Logger.log(tag, "onAdLoadFailed:$reason")
        onError2(reason)
        // The failed banner is destroyed after the error is reported, so it is never kept as
        // adObject.
        banner.destroy()
      }

      override fun onAdClicked(banner: InMobiBanner?, map: MutableMap<Any, Any>?) {
        Logger.log(tag, "onAdClicked")
        onClick2()
      }

      override fun onAdDisplayed(banner: InMobiBanner?) {
        Logger.log(tag, "onAdDisplayed")
        onShow()
      }

      override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus?) {
        Logger.log(tag, "onRequestPayloadCreationFailed")
      }

      override fun onAdDismissed(banner: InMobiBanner?) {
        Logger.log(tag, "onAdDismissed")
        onClose()
      }

      override fun onRewardsUnlocked(banner: InMobiBanner?, map: MutableMap<Any, Any>?) {
        Logger.log(tag, "onRewardsUnlocked")
      }

      override fun onRequestPayloadCreated(bytes: ByteArray?) {
        Logger.log(tag, "onRequestPayloadCreated")
      }
    })


    // The SDK size is given in dp and matches the 320x50 dp converted to pixels for the layout
    // params on the next line.
    banner.setBannerSize(320, 50)
    banner.layoutParams = ViewGroup.LayoutParams(bannerWidth, bannerHeight)
    // With auto refresh off, the banner keeps the content of this one load, and new content needs
    // another doLoad.
    banner.setEnableAutoRefresh(false)
    banner.load()
  }

  /**
   * The safe cast ignores any object that is not an InMobiBanner.
   */
  override fun destroyAd(ad: Any) {
    (ad as? InMobiBanner)?.destroy()
  }

  override fun registerView(rootView: View, triggerView: View?, clickViews: List<View?>?, holder: AdViewHolder?) {
    super.registerView(rootView, triggerView, clickViews, holder)
    // Show is reported here at registration, and also from the listener's onAdDisplayed.
    onShow()
  }

  override fun getAdView(): View? {
    // Null until a banner has loaded, or when adObject holds another type.
    return adObject as? InMobiBanner
  }

  override val type get() = 141
}

/*
 * Loads an InMobi native ad and serves its text fields to a ViewProvider layout. doLoad checks
 * InMobiManager and the numeric unit id, then loads an InMobiNative whose listener maps
 * impression, load, failure and click events to the base callbacks. Its video listener only logs.
 * registerView wires the caller's views to report clicks and places the SDK's primary view inside
 * the holder's stars container, holding that view weakly in adView. destroyAd removes that view
 * again, and unregisterView2 reports close and calls destroy2.
 */
package com.ads.inmobi

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ViewProvider
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import com.android.absbase.utils.ScreenUtils
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.inmobi.ads.listeners.VideoEventListener
import java.lang.ref.WeakReference

class InMobiNativeAd(context: Context, adOption: InMobiManager.InMobiOptions) : BaseAdLoader(adOption), ViewProvider {
  private val tag = InMobiNativeAd::class.java.name
  private val context: Context = if (context is Activity) context else AppContext.getAppContext()
  /**
   * Set in registerView and read in destroyAd. Being weak, it does not by itself keep the inserted
   * view alive.
   */
  private var adView: WeakReference<View>? = null

  init {
    InMobiManager.init(this.context, adOption.appId)
  }

  override fun doLoad() {
    if (!InMobiManager.inited) {
      onError2("no init")
      return
    }
    // "1234" parses to 1234L, while a null or non-numeric requestId ends the load with an error.
    val unitId = requestId?.toLongOrNull()
    if (unitId == null) {
      onError2("unitId is no long: $requestId")
      return
    }

    val nativeIn = InMobiNative(context, unitId, object : NativeAdEventListener() {
      override fun onAdFullScreenDismissed(ad: InMobiNative?) {
        Logger.log(tag, "onAdFullScreenDismissed")
      }

      override fun onRequestPayloadCreated(bytes: ByteArray?) {
        Logger.log(tag, "onRequestPayloadCreated")
      }

      override fun onAdImpressed(ad: InMobiNative?) {
        Logger.log(tag, "onAdImpressed")
        // Show is reported when the SDK counts an impression.
        onShow()
      }

      override fun onAdLoadSucceeded(ad: InMobiNative?) {
        Logger.log(tag, "onAdLoadSucceeded")
        val ret = ad
        // A success callback with a null ad is treated as a failure.
        if (ret == null) {
          onError2("ret is null")
          return
        }
        onLoaded(ret)
      }

      override fun onAdReceived(ad: InMobiNative?) {
        Logger.log(tag, "onAdReceived")
      }

      override fun onAdLoadFailed(inMobiNative: InMobiNative?, status: InMobiAdRequestStatus?) {
        Logger.log(tag, "onAdLoadFailed")
        val reason = status?.message ?: "unknown"
        onError2(reason)
      }

      override fun onUserWillLeaveApplication(ad: InMobiNative?) {
        Logger.log(tag, "onUserWillLeaveApplication")
      }

      override fun onAdClicked(ad: InMobiNative?) {
        Logger.log(tag, "onAdClicked")
        onClick2()
      }

      override fun onAdFullScreenDisplayed(ad: InMobiNative?) {
        Logger.log(tag, "onAdFullScreenDisplayed")
      }

      override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus?) {
        Logger.log(tag, "onRequestPayloadCreationFailed")
      }

      override fun onAdFullScreenWillDisplay(ad: InMobiNative?) {
        Logger.log(tag, "onAdFullScreenWillDisplay")
      }

      override fun onAdStatusChanged(ad: InMobiNative?) {
        Logger.log(tag, "onAdStatusChanged")
      }

    })

    nativeIn.setVideoEventListener(object : VideoEventListener() {
      override fun onAudioStateChanged(ad: InMobiNative?, isPlaying: Boolean) {
        Logger.log(tag, "onAudioStateChanged")
      }

      override fun onVideoSkipped(ad: InMobiNative?) {
        Logger.log(tag, "onVideoSkipped")
      }

      override fun onVideoCompleted(ad: InMobiNative?) {
        Logger.log(tag, "onVideoCompleted")
      }
    })

    nativeIn.load()
  }

  override fun destroyAd(ad: Any) {
    (ad as? InMobiNative)?.destroy()
    // If the inserted primary view is still referenced, it is detached from its parent.
    adView?.get()?.apply {
      (this.parent as? ViewGroup)?.removeView(this)
    }
  }

  /**
   * These getters read the loaded InMobiNative and give null when none is loaded. getStarRating
   * gives 0f in that case.
   */
  override fun getIconUrl(): String? = (adObject as? InMobiNative)?.adIconUrl

  /**
   * advertiser, econRes, coverRes and adChoicesView are always null here.
   */
  val advertiser: String? = null

  val econRes: Drawable? = null

  val coverRes: Drawable? = null

  override fun getCallToAction(): String? = (adObject as? InMobiNative)?.adCtaText

  override fun getBody(): String? = (adObject as? InMobiNative)?.adDescription

  override fun getTitle(): String? = (adObject as? InMobiNative)?.adTitle

  override fun getStarRating(): Float = (adObject as? InMobiNative)?.adRating ?: 0f

  val adChoicesView: View? = null

  fun clearAdChoices(container: View?) {
  }

  // Opens the landing page of the currently loaded ad and reports the click
  private fun reportClick() {
    (adObject as? InMobiNative)?.let {
      // The SDK opens the landing page, then the click is reported to the base. Nothing happens if
      // no native ad is loaded.
      it.reportAdClickAndOpenLandingPage()
      onClick2()
    }
  }

  override fun registerView(
      rootView: View, triggerView: View?, clickViews: List<View?>?, holder: AdViewHolder?) {
    super.registerView(rootView, triggerView, clickViews, holder)
    (adObject as? InMobiNative)?.apply {
      // One listener is shared by triggerView and every click view, and null entries are skipped.
      val clickListener: View.OnClickListener = View.OnClickListener {
        reportClick()
      }
      triggerView?.apply {
        this.setOnClickListener(clickListener)
      }
      clickViews?.takeIf { it.isNotEmpty() }?.apply {
        for (view in this) {
          view?.setOnClickListener(clickListener)
        }
      }
      val starsContainer = holder?.starsContainer
      // The primary view is inserted only when the holder has a starsContainer and rootView is a
      // ViewGroup.
      if (starsContainer != null && rootView is ViewGroup) {
        starsContainer.visibility = View.VISIBLE
        // Before layout the measured width is 0, so the screen width is used instead. For example,
        // w = 0 leads to ScreenUtils.screenWidth().
        val w = rootView.measuredWidth
        val nativeViewWrapper = this.getPrimaryViewOfWidth(context, starsContainer, rootView,
            if (w <= 0) ScreenUtils.screenWidth() else w)
        nativeViewWrapper?.let {
          // Kept so that destroyAd can later remove this view from starsContainer.
          adView = WeakReference(nativeViewWrapper)
          starsContainer.addView(it)
        }
      }
    }
  }

  override fun unregisterView2() {
    super.unregisterView2()
    if (adObject != null) {
      val isNative = adObject is InMobiNative
    }
    // Unregistering reports close and then calls destroy2, so the ad is released rather than shown
    // again.
    onClose()
    destroy2()
  }

  override val type get() = 143
}

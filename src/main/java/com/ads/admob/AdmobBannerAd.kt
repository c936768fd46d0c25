/*
 * Loads one AdMob banner view for the shared loader base and hands the finished view to it. The
 * size comes from the options when both values are set, and otherwise stays a smart banner. doLoad
 * builds the request, creates the AdView and attaches a listener. That listener reports failure,
 * close, click and load through onError2, onClose, onClick2 and onLoaded. The show event is sent
 * from registerView, and destroyAd detaches and destroys the view.
 */
package com.ads.admob

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdmobBannerAd(context: Context, options: AdmobHelper.AdmobOptions)
  : BaseAdLoader(options), IconProvider {

  /**
   * The application context is kept rather than the given one, and the test-device check and the
   * AdView both use it.
   */
  private val context: Context = context.applicationContext
  private var adSize = AdSize.SMART_BANNER

  /**
   * For example, sizeLimit 320 and cacheLimit 50 give AdSize(320, 50), while a null in either
   * keeps SMART_BANNER.
   */
  init {
    val width = options.sizeLimit
    val height = options.cacheLimit
    if (width != null && height != null) {
      adSize = AdSize(width, height)
    }
  }

  override fun doLoad() {

    val request = AdRequest.Builder()
    if (isDebug) request.addTestDevice(AdmobHelper.getTestDeviceId())

    val finalRequest = request.build()
    // In debug runs the built request must count as a test device for this context, or loading
    // stops with an exception before any view exists.
    if (isDebug && !finalRequest.isTestDevice(context)) throw RuntimeException("admob add test device faild....")

    val adView = AdView(context)
    adView.adSize = adSize
    adView.adUnitId = requestId

    adView.adListener = object : AdListener() {
      // Lets the base receive the view only once, even if the SDK reports a load a second time.
      private var loaded = false

      override fun onAdFailedToLoad(errorCode: Int) {
        // The listener is cleared and the view destroyed before the error is reported, so the
        // failed view sends no further events.
        adView.adListener = null
        adView.destroy()
        onError2(AdmobHelper.getErrorMessage(errorCode))
      }

      override fun onAdOpened() {}

      override fun onAdClosed() {
        onClose()
      }

      override fun onAdLeftApplication() {
        onClick2()
      }

      override fun onAdLoaded() {
        if (loaded) return
        loaded = true

        // The view is detached from any earlier parent so the caller can add it to a new
        // container, since Android rejects adding a view that already has a parent.
        val parent = adView.parent
        if (parent != null && parent is ViewGroup) {
          parent.removeView(adView)
        }
        onLoaded(adView)
      }
    }

    adView.loadAd(finalRequest)
  }

  override fun destroyAd(obj: Any) {
    if (obj != null && obj is AdView) {
      val parent = obj.parent
      if (parent != null && parent is ViewGroup) {
        parent.removeView(obj)
      }
      obj.adListener = null
      obj.destroy()
    }
  }

  override fun registerView(container: View, adView: View?, clickableViews: List<View?>?, viewHolder: AdViewHolder?) {
    // onAdOpened is left empty, so the banner's show event comes from here, after the base has
    // registered the view.
    super.registerView(container, adView, clickableViews, viewHolder)
    onShow()
  }

  override fun getAdView(): View? {
    return adObject.let {
      if (it != null && it is AdView) {
        it
      } else null
    }
  }

  /**
   * Matches the banner case 20 in AdmobHelper's createSession.
   */
  override val type: Int get() {
    return 20
  }
}

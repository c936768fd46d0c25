/*
 * Loads one AdMob unified native ad for the loader's requestId and exposes its texts through
 * ViewProvider. doLoad builds the request, adding the test device when isDebug is set, and routes
 * the ad to onLoaded and failures to onError2 with the message AdmobHelper gives for the code.
 * registerView makes the chosen views forward clicks to the ad and reports a show; unregisterView2
 * reports a close.
 */
package com.ads.admob

import android.content.Context
import android.os.Bundle
import android.view.View
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ViewProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * Native loader (AdmobHelper types 22 and 23; the provider offers 23) built on the unified native
 * ad. The app lays out its texts; registerView makes the given views click through to the ad.
 */
class AdmobNativeAd(context: Context, options: AdmobHelper.AdmobOptions) : BaseAdLoader(options), ViewProvider {

  /**
   * Application context, so the loader never holds an activity.
   */
  private val context: Context = context.applicationContext

  override fun doLoad() {
    val request = AdRequest.Builder()
    if (isDebug) request.addTestDevice(AdmobHelper.getTestDeviceId())

    AdLoader.Builder(context, requestId)
      .forUnifiedNativeAd { onLoaded(it) }
      .withAdListener(object : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
          onError2(AdmobHelper.getErrorMessage(errorCode))
        }

        override fun onAdLeftApplication() {
          onClick2()
        }
      })
      .build()
      .loadAd(request.build())
  }

  override fun destroyAd(obj: Any) {
    (obj as? UnifiedNativeAd)?.destroy()
  }

  /** The clickable views (the root when there are none) open the ad; registering counts as shown. */
  override fun registerView(container: View, adView: View?, clickableViews: List<View?>?, viewHolder: AdViewHolder?) {
    super.registerView(container, adView, clickableViews, viewHolder)
    // Without a loaded native ad, super still registers the views, but they get no click handler
    // and no show is reported.
    val ad = adObject as? UnifiedNativeAd ?: return
    // Null entries are dropped; an empty or null list makes the container itself clickable.
    val views = clickableViews?.filterNotNull().orEmpty().ifEmpty { listOf(container) }
    views.forEach { it.setOnClickListener { ad.performClick(Bundle()) } }
    onShow()
  }

  override fun unregisterView2() {
    super.unregisterView2()
    onClose()
  }

  override fun getTitle(): String? = (adObject as? UnifiedNativeAd)?.headline

  override fun getBody(): String? = (adObject as? UnifiedNativeAd)?.body

  override fun getCallToAction(): String? = (adObject as? UnifiedNativeAd)?.callToAction

  override fun getStarRating(): Float = (adObject as? UnifiedNativeAd)?.starRating?.toFloat() ?: 0f

  override val type: Int
    get() = 23
}

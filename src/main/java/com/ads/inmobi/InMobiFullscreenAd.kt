/*
 * Reuses InMobiInterstitialAd as it is: doLoad, destroyAd and proceed only call the parent, while
 * the class adds Dismissible and its own type value.
 */
package com.ads.inmobi

import android.content.Context
import com.Z.core.config.view.Dismissible

class InMobiFullscreenAd(context: Context, adOption: InMobiManager.InMobiOptions) : InMobiInterstitialAd(context, adOption), Dismissible {
  private val tag2 = InMobiFullscreenAd::class.java.name

  override fun doLoad() {
    super.doLoad()
  }

  override fun destroyAd(ad: Any) {
    super.destroyAd(ad)
  }

  override fun proceed() {
    super.proceed()
  }

  override val type get() = 144
}

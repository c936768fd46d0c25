/*
 * Sets the given view's padding to a display cutout's safe insets each time it is invoked,
 * replacing earlier padding.
 */
package com.galtevik.scanner.utils

import android.view.DisplayCutout
import android.view.View

internal class CutoutPaddingListener(private val view: View): Function1<DisplayCutout, Unit> {

  override fun invoke(cutout: DisplayCutout) {
    view.setPadding(cutout.safeInsetLeft,
        cutout.safeInsetTop,
        cutout.safeInsetRight,
        cutout.safeInsetBottom)
  }

}

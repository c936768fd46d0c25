/*
 * View-based ad contract; weight and price default to null when not reported.
 */
package com.Z.core.config.view

import android.view.View

/** A loaded ad that is shown as a ready view (banner, rectangle). */
interface IconProvider {
    fun getAdView(): View?

    fun getWeight(): Int? = null

    fun getPrice(): Int? = null
}

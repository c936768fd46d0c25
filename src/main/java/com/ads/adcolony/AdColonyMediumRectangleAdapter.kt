/*
 * A banner adapter that requests AdColony's medium-rectangle size and reports type 74, reusing all
 * banner loading and callbacks.
 */
package com.ads.adcolony

import android.content.Context
import com.adcolony.sdk.AdColonyAdSize

class AdColonyMediumRectangleAdapter(context: Context, adOption: AdColonyManager.AdColonyZoneOption) : AdColonyBannerAdapter(context, adOption, AdColonyAdSize.MEDIUM_RECTANGLE) {

    private val logTag2 = AdColonyMediumRectangleAdapter::class.java.name

    override val type: Int get() = 74

}

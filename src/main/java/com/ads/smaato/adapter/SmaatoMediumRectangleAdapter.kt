/*
 * Banner loader with the medium flag set, reporting type 112 to match createSession.
 */
package com.ads.smaato.adapter

import android.content.Context
import com.ads.smaato.adapter.SmaatoAdHelper.PublisherOptions

/**
 * Smaato medium rectangle banner.
 */
class SmaatoMediumRectangleAdapter(context: Context, options: PublisherOptions) : SmaatoBannerAdapter(context, options, true) {
    override val type: Int get() = 112
}

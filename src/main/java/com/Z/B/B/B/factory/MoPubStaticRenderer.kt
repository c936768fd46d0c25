/*
 * A minimal MoPubAdRenderer for StaticNativeAd: it creates an empty View, renders nothing into it
 * and supports any StaticNativeAd, so MoPubNativeAd has a renderer to register when none is given.
 */
package com.Z.B.B.B.factory

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.StaticNativeAd

class MoPubStaticRenderer internal constructor() : MoPubAdRenderer<StaticNativeAd> {


    override fun createAdView(context: Context, parent: ViewGroup?): View {
        return View(context)
    }

    override fun renderAdView(view: View, baseNativeAd: StaticNativeAd) {
    }

    override fun supports(baseNativeAd: BaseNativeAd): Boolean {
        return baseNativeAd is StaticNativeAd
    }
}

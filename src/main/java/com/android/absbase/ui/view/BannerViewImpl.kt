package com.android.absbase.ui.view

import android.content.Context
import com.smaato.soma.BaseView
import com.smaato.soma.a_2
import com.smaato.soma.e

/**
 * The Smaato banner view: it keeps the one listener that hears both the ad response and the
 * banner's landing page.
 */
class BannerViewImpl(context: Context) : BaseView(context) {

    interface BannerListener : e, a_2

    private var bannerAdListener: BannerListener? = null

    fun setBannerAdListenerInterface(listener: BannerListener?) {
        bannerAdListener = listener
    }

    fun getBannerAdListenerInterface(): BannerListener? = bannerAdListener
}

/*
 * Loads one banner through the SDK's BannerViewImpl and turns its callbacks into BaseAdLoader
 * events. doLoad first rejects a -1 publisher id or a non-numeric unit id. It then builds the
 * view, stores it in bannerView, attaches the listener and applies the settings before the final
 * call. bannerView is the state shared with getAdView and destroyAd. registerView and
 * unregisterView2 report show and close, so those events follow the host's use of the view rather
 * than the load.
 */
package com.ads.smaato.adapter

import android.content.Context
import android.view.View
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.ads.smaato.adapter.SmaatoAdHelper.PublisherOptions
import com.android.absbase.ui.view.BannerViewImpl
import com.smaato.soma.AdDimension
import com.smaato.soma.BaseView
import com.smaato.soma.Z
import com.smaato.soma.a_2
import com.smaato.soma.bannerutilities.constant.BannerStatus
import com.smaato.soma.e
import com.smaato.soma.zj

open class SmaatoBannerAdapter(
    context: Context,
    private val options: PublisherOptions,
    private val medium: Boolean = false
) : BaseAdLoader(options), IconProvider {
    /**
     * The view is built on the application context rather than on the Context passed in.
     */
    private val appContext: Context = context.applicationContext
    private var bannerView: BannerViewImpl? = null

    override fun doLoad() {
        val publisherId = options.getPublisherId()
        if (publisherId == -1L) {
            onError2("not publisherId")
            return
        }
        val unitId = SmaatoAdHelper.parseUnitId(requestId)
        if (unitId == null) {
            onError2("unitId not long")
            return
        }
        BannerViewImpl(appContext).apply {
            // Stored before the listener and settings are applied, so getAdView and destroyAd can
            // reach the view while it is still loading.
            bannerView = this
            setBannerAdListenerInterface(object : BannerViewImpl.BannerListener {
                override fun B(baseView: Z?, moPubErrorCode: zj?) {
                    // A non-null result with any status but ERROR counts as loaded. A null result
                    // or ERROR calls onError2 with two of the result's fields joined by a colon,
                    // which gives "null:null" when the result is null.
                    if (moPubErrorCode != null && moPubErrorCode.B() != BannerStatus.ERROR) {
                        // States 3 to 6 ignore further load results.
                        if (state != 3 && state != 4 && state != 5 && state != 6) {
                            onLoaded(this@SmaatoBannerAdapter)
                        }
                    } else {
                        onError2("${moPubErrorCode?.V()}:${moPubErrorCode?.A()}")
                    }
                }

                override fun n(baseView: BaseView?) {
                }

                override fun B(baseView: BaseView?) {
                    onClick2()
                }

            })
            // The listener set above is handed on again, cast first to e and then to a_2.
            B(getBannerAdListenerInterface() as e?)
            setBannerStateListener(getBannerAdListenerInterface() as a_2?)
            adSettings.B(
                    if (medium)
                        AdDimension.MEDIUMRECTANGLE
                    else
                        AdDimension.DEFAULT
            )
            adSettings.B(publisherId)
            adSettings.n(unitId)
            setAutoReloadEnabled(false)
            setLocationUpdateEnabled(false)
            Q()
        }
    }

    override fun destroyAd(adObject: Any) {
        // Clearing the field makes getAdView return null until the next doLoad builds a new view.
        bannerView?.n()
        bannerView = null
    }

    override fun getAdView(): View? = bannerView

    override fun registerView(container: View, clickView: View?, clicks: List<View?>?, adViewHolder: AdViewHolder?) {
        super.registerView(container, clickView, clicks, adViewHolder)
        // Showing is reported only once the host registers the view, not when loading finishes.
        onShow()
    }

    override fun unregisterView2() {
        super.unregisterView2()
        onClose()
    }

    /**
     * Matches id 111 in the provider's createSession; the medium subclass returns 112 instead.
     */
    override val type: Int get() = 111

}

/*
 * Loads a Smaato interstitial and shows it later on request. doLoad checks the ids, creates the
 * Interstitial and keeps it in interstitial. It then routes the SDK callbacks to loader events
 * before the final call. proceed must come after doLoad: it shows the stored ad on the main thread
 * only when the ad reports ready, and records failures through trackError.
 */
package com.ads.smaato.adapter

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.ads.smaato.adapter.SmaatoAdHelper.PublisherOptions
import com.android.absbase.AppContext
import com.smaato.soma.interstitial.Interstitial
import com.smaato.soma.interstitial.n

class SmaatoInterstitialAdapter(context: Context, private val options: PublisherOptions)
    : BaseAdLoader(options), AdGate {

    private val tag: String = javaClass.name
    private val appContext: Context = context.applicationContext
    private var interstitial: Interstitial? = null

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
        // applicationContext is not an Activity, so the SDK receives the activity that AppContext
        // reports, which can be null.
        val context = if (appContext is Activity) appContext else AppContext.getCurrentActivity()?.get()
        val ad = Interstitial(context)
        interstitial = ad
        // Each callback forwards to one loader event, in the order onLoaded, onError2 with a fixed
        // message, onClose, onShow and onClick2.
        ad.B(object : n {
            override fun r() { onLoaded(this@SmaatoInterstitialAdapter) }
            override fun Z() { onError2("Failed To Load Ad") }
            override fun B() { onClose() }
            override fun n() { onShow() }
            override fun e() { onClick2() }
        })
        ad.getAdSettings().B(publisherId)
        ad.getAdSettings().n(unitId)
        ad.setLocationUpdateEnabled(false)
        ad.getAdSettings().B(false)
        ad.Q()
    }

    override fun destroyAd(ad: Any) {
        interstitial?.B()
        interstitial = null
    }

    override fun proceed() {
        // Showing needs a stored ad whose n() returns true. Otherwise nothing runs and only the
        // "no ready to show" error is tracked.
        interstitial?.takeIf { it.n() }?.let { ad ->
            runOnMainThread(Runnable {
                trackEvent(requestId, "callshow")
                // callshow is tracked before waiting on runWhenReady. An exception from Z() is
                // logged, tracked with its message, and then the loader is destroyed through
                // destroy2.
                runWhenReady(appContext, Runnable {
                    try { ad.Z() } catch (e: Exception) {
                        e.printStackTrace()
                        trackError(requestId, "show error:${e.message}")
                        destroy2()
                    }
                })
            })
        } ?: trackError(requestId, "show error: no ready to show")
    }

    override val type: Int get() = 113
}

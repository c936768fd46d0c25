/*
 * Loads a Smaato rewarded video and shows it on request. doLoad checks the ids, creates the SDK ad
 * with publisher and unit ids, and maps its callbacks to loader events, including a reward report.
 * rewardedAd is shared with proceed and destroyAd. proceed does anything only after a successful
 * doLoad, and only when a() returns true.
 */
package com.ads.smaato.adapter

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible
import com.ads.smaato.adapter.SmaatoAdHelper.PublisherOptions
import com.android.absbase.AppContext
import com.smaato.soma.video.Z
import com.smaato.soma.video.n

class SmaatoRewardedAdapter(context: Context, private val options: PublisherOptions)
    : BaseAdLoader(options), Dismissible {

    private val tag: String = javaClass.name
    private val appContext: Context = context.applicationContext
    private var rewardedAd: n? = null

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
        // applicationContext is not an Activity, so the current activity from AppContext is used,
        // and that activity can be null.
        val context = if (appContext is Activity) appContext else AppContext.getCurrentActivity()?.get()
        val ad = n(context)
        rewardedAd = ad
        ad.e().B(publisherId)
        ad.e().n(unitId)
        ad.B(10)
        ad.B(object : Z {
            override fun r() { onLoaded(this@SmaatoRewardedAdapter) }
            override fun Z() { onError2("Failed To Load Ad") }
            override fun B() { onClose() }
            override fun n() { onShow() }
            override fun p() { }
            override fun e() { onClick2() }
            // The callback has no arguments, so the reward is always reported with an empty name
            // and amount 1.
            override fun v() { onRewarded2("", 1) }
            override fun Q() { }
            override fun E() { }
            override fun a() { }
        })
        ad.r()
    }

    override fun destroyAd(ad: Any) {
        rewardedAd?.v()
        rewardedAd = null
    }

    override fun proceed() {
        // A null ad or a false a() does nothing, and unlike the interstitial no error is tracked.
        rewardedAd?.takeIf { it.a() }?.let {
            runOnMainThread(Runnable {
                try {
                    // The field is read again inside the Runnable, so a destroyAd before it runs
                    // makes this call do nothing.
                    rewardedAd?.E()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroy2()
                }
            })
        }
    }

    override val type: Int get() = 115
}

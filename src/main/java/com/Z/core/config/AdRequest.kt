/*
 * Runs a waterfall over one unit's network ads. start() orders the ads by the unit's priority list
 * and hands each its network unit id. Every later load or error re-runs finish(), which decides
 * only once the outcome can no longer change. The AdCallback events are relayed to the AdListener2
 * under their real names.
 */
package com.Z.core.config

import com.Z.core.config.view.AdCallback
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost

/**
 * One request of an ad unit: starts every network ad at once, each with its network unit id from
 * PriorityCache, and fills with the highest-priority ad that loads once every ad above it has
 * failed. All failing (or no ad at all) reports the error.
 */
class AdRequest(private val unitId: String) : AdCallback {
    private val ads = ArrayList<ConfigHost>()
    private var listener: AdListener2? = null
    private var filled: ConfigHost? = null
    private var done = false
    private var requested = false
    private var lastError = "no ad"

    fun addAds(ads: Collection<ConfigHost>) {
        this.ads.addAll(ads)
    }

    fun setListener(listener: AdListener2?) {
        this.listener = listener
    }

    fun start() {
        val order = PriorityCache.instance.getPriorities(unitId).orEmpty()
        // An ad's rank is its type's index in the list; a type not listed gets -1 and sorts first.
        ads.sortBy { ad -> order.indexOfFirst { it.getNumericId() == ad.type } }
        if (ads.isEmpty()) {
            finish()
            return
        }
        for (ad in ads.toList()) {
            ad.setName(order.firstOrNull { it.getNumericId() == ad.type }?.getUid() ?: "")
        }
    }

    /**
     * A non-loader ad reads as 2, one that gave nothing.
     */
    private fun state(ad: ConfigHost) = (ad as? BaseAdLoader)?.state ?: 2

    /** Fills with the first ad in priority order that loaded, once all before it failed. */
    private fun finish() {
        // Makes the outcome final: one fill or one error is reported, and later callbacks change
        // nothing.
        if (done) return
        for (ad in ads) {
            // For example, with states [2, 1, 3] the first ad is passed and the second is still
            // pending, so finish() waits even though the third has loaded.
            when (state(ad)) {
                3 -> {
                    done = true
                    filled = ad
                    ads.filter { it !== ad }.forEach { (it as? BaseAdLoader)?.destroy2() }
                    listener?.onFill(ad)
                    return
                }
                2, 6, 7 -> continue
                else -> return
            }
        }
        done = true
        listener?.onError2(lastError)
    }

    override fun callback(loader: BaseAdLoader) {
        listener?.onLoaded(loader)
        finish()
    }

    override fun setText(errorMsg: String) {
        lastError = errorMsg
        finish()
    }

    override fun setTextColor(type: String, value: Int) {
        listener?.onRewarded2(type, value)
    }

    override fun onClick() {
        if (!requested) listener?.onRequest()
        requested = true
    }

    override fun onClose() {
        filled?.let { listener?.onClick(it) }
    }

    override fun onHide() {
        filled?.let { listener?.onShow(it) }
    }

    override fun onShow() {
        filled?.let { listener?.onClose(it) }
    }
}

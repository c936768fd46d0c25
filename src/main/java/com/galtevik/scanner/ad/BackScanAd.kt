package com.galtevik.scanner.ad

import com.Z.core.config.AdListener2
import com.android.absbase.AppContext

/**
 * 返回扫码场景 (backscan) 广告.
 */
class BackScanAd : SceneAd("backscan", "adbackscan", 14,
    AdConfig2.AdUnitIds.ad14Id, /* preload */ true) {

    companion object {
        /**
         * A single shared instance, so showForEntrance uses the loader prepared by the earlier
         * showAd.
         */
        private var instance: BackScanAd = BackScanAd()

        /** Preload; does NOT call show(). */
        fun showAd() {
            instance.loadAd()
        }

        /**
         * Shows the ad only if the entrance is allowed by the remote config
         * (an empty or missing list allows every entrance).
         */
        fun showForEntrance(entrance: String, done: Runnable? = null): Boolean {
            // A blocked entrance still runs done and returns false.
            if (!instance.isAllowed(entrance)) {
                done?.run()
                return false
            }
            instance.clickLabel = "_entrance_$entrance"
            return instance.showAd(AppContext.getAppContext(), done) == true
        }
    }

    /**
     * No config at all blocks every entrance. A config with a null or empty list allows every one.
     */
    private fun isAllowed(s: String): Boolean {
        val c = adConfig
        val r = c?.entrances
        return c != null && (r == null || r.isEmpty() || r.contains(s))
    }

    override fun loadAd(listener: AdListener2?, force: Boolean): Boolean {
        return super.loadAd(listener, force)
    }
}

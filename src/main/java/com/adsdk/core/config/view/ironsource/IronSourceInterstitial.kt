/*
 * An interstitial loader for size 101 that never loads; doLoad fails at once, and proceed does
 * nothing.
 */
package com.adsdk.core.config.view.ironsource

import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader

class IronSourceInterstitial(context: Context, options: IronSourceFactories.IronSourceOptions) : BaseAdLoader(options), AdGate {

    override fun proceed() {
    }

    override val type: Int get() = 101

    override fun destroyAd(ad: Any) {
    }

    override fun doLoad() {
        // Every load ends immediately in this error, so proceed is never reached with a loaded ad.
        onError2("IronSource not support...")
    }
}

/*
 * A banner loader for size 100 that never loads; every load attempt fails at once through
 * onError2.
 */
package com.adsdk.core.config.view.ironsource

import android.content.Context
import android.view.View
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider

class IronSourceBanner(context: Context, options: IronSourceFactories.IronSourceOptions) : BaseAdLoader(options), IconProvider {

    override val type: Int get() = 100

    override fun getAdView(): View? = null

    override fun destroyAd(ad: Any) {
    }

    override fun doLoad() {
        // Every load reports this error immediately.
        onError2("IronSource not support...")
    }
}

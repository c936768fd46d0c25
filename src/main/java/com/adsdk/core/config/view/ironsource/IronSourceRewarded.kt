/*
 * A rewarded loader for size 103 that never loads; doLoad fails immediately, and proceed and
 * destroyAd do nothing.
 */
package com.adsdk.core.config.view.ironsource

import android.content.Context
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible

class IronSourceRewarded(context: Context, options: IronSourceFactories.IronSourceOptions) : BaseAdLoader(options), Dismissible {

	override fun proceed() {

    }

    override val type: Int get() = 103

    override fun destroyAd(ad: Any) {

    }

    override fun doLoad() {
        // Every load reports this error straight away, and no reward is ever delivered.
        onError2("IronSource not support...")
    }
}

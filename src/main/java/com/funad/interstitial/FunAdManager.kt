package com.funad.interstitial

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost

/**
 * The FunAd network's provider in AppConfig.adModules. The app has no FunAd ad of its own, so it
 * registers no ad type and makes no loader; it only holds its app id under [ConfigHost.Provider.key].
 */
object FunAdManager {
    val adProvider: ConfigHost.Provider = object : ConfigHost.Provider {
        private var name: String? = null

        override val key: String get() = "a12"

        override fun getName() = name

        override fun setName(name: String?) {
            this.name = name
        }

        override fun canShow(activity: Activity?) = false

        override fun getListener(): AdOptions? = null

        override fun reset() {}

        override fun getSizes(mode: Int): Array<Int>? = null

        override fun createSession(type: Int, context: Context, options: AdOptions?): BaseAdLoader? = null
    }
}

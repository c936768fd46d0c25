/*
 * Supplies the ad network's provider entry for the ad modules; NoAdProvider makes it register no
 * ads.
 */
package com.funad.interstitial

import com.Z.core.config.view.ConfigHost

/**
 * The FunAd network's provider in AppConfig.adModules. The app has no FunAd ad of its own, so it
 * registers no ad type and makes no loader; it only holds its app id under [ConfigHost.Provider.key].
 */
object FunAdManager {
    val adProvider: ConfigHost.Provider = ConfigHost.NoAdProvider("a12")
}

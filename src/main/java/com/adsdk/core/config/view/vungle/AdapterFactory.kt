/*
 * Exposes one shared provider with key "a6" and no ad types; instance is the object itself, for
 * Java callers.
 */
package com.adsdk.core.config.view.vungle

import com.Z.core.config.view.ConfigHost

/**
 * The Vungle network's provider in AppConfig.adModules. The app has no Vungle ad of its own, so
 * it registers no ad type and makes no loader; it only holds its app id under [ConfigHost.Provider.key].
 */
object AdapterFactory {
    @JvmField val instance = this

    val factory: ConfigHost.Provider = ConfigHost.NoAdProvider("a6")
}

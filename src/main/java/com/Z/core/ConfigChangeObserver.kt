/*
 * Listens to app-wide configuration callbacks and compares the default locale with the last one
 * seen, forcing a refresh of every remote config on a real change. register() must run first,
 * since it records the starting locale.
 */
package com.Z.core

import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.android.absbase.AppContext
import com.gardadex.ConfigManager
import java.util.Locale

/**
 * Refetches the remote configs when the device's locale changes, since their rules pick by
 * country.
 */
object ConfigChangeObserver : ComponentCallbacks {
    private var locale: Locale? = null

    fun register() {
        locale = Locale.getDefault()
        AppContext.getAppContext().registerComponentCallbacks(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Other configuration changes, such as rotation, keep the locale equal and trigger
        // nothing.
        if (Locale.getDefault() != locale) {
            locale = Locale.getDefault()
            ConfigManager.instance.refreshAll(true)
        }
    }

    override fun onLowMemory() {
    }
}

/*
 * Caches the StringConfig data stored under config key 11 and reloads it on each ConfigManager
 * change, so getValue reads the current locale's string.
 */
package com.Z.core

import com.gardadex.ConfigManager
import com.dorbetor.rules.StringConfig

object ConfigProxy : ConfigManager.ConfigListener {
    private var KEY: Int = 11
    private var cachedReader: StringConfig.StringConfigData? = null
    
    fun register() {
        ConfigManager.instance
            .registerListener(KEY, this)
        // Loading right after subscribing fills the cache immediately. Before register runs,
        // getValue returns null.
        onConfigChanged()
    }
    
    override fun onConfigChanged() {
        cachedReader = ConfigManager.instance.getConfig(
            KEY,
            StringConfig::class.java
        ) as StringConfig.StringConfigData?
    }
    
    fun getValue(key: String): String? {
        return cachedReader?.getStringForCurrentLocale(key)
    }
}

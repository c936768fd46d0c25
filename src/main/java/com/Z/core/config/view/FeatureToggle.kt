/*
 * Reads the per-type switch; a missing config also leaves every type enabled through the true
 * fallback.
 */
package com.Z.core.config.view

import com.gardadex.ConfigManager

/**
 * Per-type ad switch from the remote rules (AdSwitchParser, config id [CONFIG_ID]); a type the
 * rules don't name is on.
 */
object FeatureToggle {
    const val CONFIG_ID = 12

    fun isEnabled(type: Int): Boolean =
        ConfigManager.instance.getConfig(CONFIG_ID, AdSwitchParser::class.java)?.isAdTypeEnabled(type) ?: true
}

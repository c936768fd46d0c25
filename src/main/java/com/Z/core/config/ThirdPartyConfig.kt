/*
 * Keeps the config parsed from a "tci" array and resolves a platform name to its app key, falling
 * back to defValue.
 */
package com.Z.core.config

import org.json.JSONObject

object ThirdPartyConfig {

    private var config: AdConfig2? = null

    fun load(jsonObject: JSONObject) {
        // A missing or empty "tci" array resets config to null.
        val adConfig = jsonObject.optJSONArray("tci")
        this.config = AdConfig2.parse(adConfig)
    }

    fun resolve(key: String, defValue: String? = null): String? {
        val config = this.config ?: return defValue
        return config.getAdId(key, defValue) ?: defValue
    }
}

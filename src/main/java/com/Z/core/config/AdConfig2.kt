/*
 * Wraps a parsed JSON array of platform configurations and answers app-key lookups from the first
 * configuration only.
 */
package com.Z.core.config

import java.util.ArrayList

import org.json.JSONArray

class AdConfig2 {
    /**
     * 用户的平台key集合
     */
    private var platformConfigs: ArrayList<PlatformConfig>? = null
    private var platformConfig: PlatformConfig? = null

    /**
     * Returns the app key of the platform named key, or defValue; a listed platform without "ak"
     * yields an empty string, not defValue, because parsed keys are non-null.
     */
    fun getAdId(key: String, defValue: String?): String? {
        val platformConfig = this.platformConfig
        if (platformConfig != null) {
            val platformInfo = platformConfig.getPlatform(key)
            if (platformInfo != null) {
                val appKey = platformInfo.appKey
                if (appKey != null) return appKey
            }
        }
        return defValue
    }

    companion object {
        /**
         * Null or empty arrays give null; an array of only non-object elements still gives an
         * AdConfig2 whose lookups all fall back to the default.
         */
        fun parse(array: JSONArray?): AdConfig2? {
            if (array != null && array.length() > 0) {
                val adConfig = AdConfig2()
                val configs =
                    PlatformConfig.parseList(array)
                if (configs != null) {
                    adConfig.platformConfig = configs.getOrNull(0)
                }
                adConfig.platformConfigs = configs
                return adConfig
            }
            return null
        }
    }
}

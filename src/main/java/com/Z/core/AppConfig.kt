/*
 * Mutable settings handed to AdSdk.init. create builds one with defaults and lets a lambda fill
 * it, and resolveThirdparty maps a third-party name to a key.
 */
package com.Z.core

import com.welviza.AttributionSource
import com.Z.core.config.ThirdPartyConfig
import com.Z.core.config.view.ConfigHost

class AppConfig {

    var appName: String? = ""
    var enabled: Boolean = true

    var version: Int = 2
    var retryCount: Int = 3
    var iconResId: Int = 0

    var columns: Int = 4
    var maxItems: Int = 10
    var userType: Int = 1
    var pageSize: Int = 11

    var loadTimeout: Int = 0
    var sizeLimit: Int = 0

    /**
     * Declared val with fixed defaults, so unlike the other settings callers cannot change
     * adsEnabled or adRequest.
     */
    val adsEnabled: Boolean = true
    var locationName: String? = ""

    var adModules: Array<ConfigHost.Provider>? = null
    val adRequest: AttributionSource.AttributionFactory<*>? = null

    var countryCode: String? = ""
    var locale: String? = ""
    var userId: String? = ""

    var pageCount: Int = 5
    var refreshInterval: Int = 0
    var startDelay: Int = 0

    var feedbackTag: String? = ""
    /**
     * Fallback table for resolveThirdparty; the field is val, but its entries can still be added.
     */
    val thirdpartyNames: HashMap<String, String> = HashMap()
    var debug: Boolean = true
    var buyer: String = ""
    var sponsoredLabel: String = "Sponsored"

    /**
     * ThirdPartyConfig wins, and the map is consulted only when it returns null; null comes back
     * when neither knows the name.
     */
    fun resolveThirdparty(thirdpartyName: String): String? {
        return ThirdPartyConfig.resolve(thirdpartyName)
                ?: thirdpartyNames[thirdpartyName]
    }

    companion object Builder {
        /**
         * Hands the new config to body, e.g. create { it.appName = "x" }.
         */
        fun create(body: (AppConfig) -> Unit): AppConfig {
            val config = AppConfig()
            body(config)
            return config
        }
    }
}

/*
 * Wraps the shared remote-config delegate: fetchConfig configures it with this object as logger,
 * installs the defaults map and starts fetch-and-activate, and getBoolean, getValue and loadValue
 * read from it. The object also serves as the delegate's event logger, sending log text to Logger
 * and events to EventReporter.
 */
package com.galtevik.scanner.function.config

import com.Z.core.AppInfoProvider
import com.welviza.ReferrerTracker
import com.android.absbase.helper.Logger
import com.android.absbase.utils.DebugUtils
import com.android.remoteconfig.thirdpart.ConfigProvider
import com.android.remoteconfig.thirdpart.RemoteConfigHolder
import com.galtevik.scanner.ui.AbSwitchConfig
import com.calsario.EventReporter

object RemoteConfig : ConfigProvider.EventLogger {

    private val TAG = RemoteConfig::class.java.name
    private val remoteConfig =  RemoteConfigHolder.getDelegate()

    // Set default values
    private val defaults = mapOf(
        "splash_back" to true,
        "splash_video" to AbSwitchConfig.getDefaultConfig(),
        "billing_splash_show" to "",
        "billing_free_trial" to "",
        "billing_paid" to "",
    )

    /**
     * Retrieve a boolean value associated with the given key.
     */
    fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    /**
     * Retrieve the value associated with the given key.
     */
    fun getValue(key: String): ConfigProvider.ConfigValue {
        return remoteConfig.getValue(key)
    }

    /**
     * Configures the remote config, applies the default values and fetches the values.
     */
    fun fetchConfig() {
        // Configure runs first, so the logger and debug flag are in place before defaults are set
        // and the fetch starts.
        remoteConfig.configure(this, DebugUtils.isDebuggable())
        remoteConfig.setDefaults(defaults)
        remoteConfig.fetchAndActivate()
    }

    /**
     * Pushes the current value for key into remote and returns that same instance, so a caller can
     * write loadValue(key, SomeValue()).json.
     */
    fun loadValue(key: String, remote: RemoteValue): RemoteValue {
        remote.onConfigLoaded(getValue(key))
        return remote
    }

    override fun log(text: String) {
        Logger.log(TAG, text)
    }

    override fun recordEvent(eventName: String, vararg params: String) {
        // Same layout as RateGuide's trackEvent: params, then buyusersource and country pairs,
        // with unknown standing in for missing values.
        val write = params.toMutableList()
        write.add("buyusersource")
        write.add(ReferrerTracker.instance.source ?: "unknown")
        write.add("country")
        write.add(AppInfoProvider.resolveId() ?: "unknown")
        EventReporter.logEvent(eventName, *write.toTypedArray())
    }
}

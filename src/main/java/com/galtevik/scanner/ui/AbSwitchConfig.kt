/*
 * Holds a remotely configured on/off switch and an A/B percentage, both parsed from the JSON that
 * the RemoteValue base class exposes after onConfigLoaded; getDefaultConfig supplies JSON with the
 * switch off and the percentage at 100.
 */
package com.galtevik.scanner.ui

import com.android.remoteconfig.thirdpart.ConfigProvider.ConfigValue
import com.galtevik.scanner.function.config.RemoteValue
import kotlin.random.Random

class AbSwitchConfig : RemoteValue() {

    private var enabled = false
    private var abThreshold = 100

    override fun onConfigLoaded(value: ConfigValue) {
        super.onConfigLoaded(value)
        // With no parsed JSON the previous values stay; a missing key also keeps its current
        // value, and any switch value other than 1 disables.
        val obj = json ?: return
        enabled = obj.optInt("switch", if (enabled) 1 else 0) == 1
        abThreshold = obj.optInt("ab", abThreshold)
    }

    val isEnabled: Boolean
        get() = enabled

    fun isInAbGroup(): Boolean {
        // Each call draws a new number: while enabled, ab 30 makes about 30% of calls return true,
        // and ab 100 or more makes every call true.
        return isEnabled && (abThreshold > 100 || (Random.nextInt(100) < abThreshold))
    }

    companion object {
        private var defaultConfigJson = """{"switch":0,"ab":100}"""
        fun getDefaultConfig(): String = defaultConfigJson
    }
}

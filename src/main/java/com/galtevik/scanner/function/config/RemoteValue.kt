/*
 * Holds one remote-config value and, when its text is non-blank JSON, the parsed object;
 * RemoteConfig.loadValue fills it through onConfigLoaded, which subclasses may override.
 */
package com.galtevik.scanner.function.config

import com.android.remoteconfig.thirdpart.ConfigProvider
import org.json.JSONObject

open class RemoteValue {
    private var value: ConfigProvider.ConfigValue? = null
    var json: JSONObject? = null
        private set

    open fun onConfigLoaded(value: ConfigProvider.ConfigValue) {
        this.value = value
        val json = value.asString()
        if (json != null) {
            try {
                // Blank or unparsable text leaves json as it was (null on a first load); a parse
                // error is only printed.
                if (json.trim().isNotEmpty()) {
                    this.json = JSONObject(json)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getIntValue(): Int? {
        // Null before loading, and also when the trimmed text is not an int, such as "3.5".
        return value?.asString()?.trim()?.toIntOrNull()
    }
}

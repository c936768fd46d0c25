/*
 * Builds a FrequencyConfigData from a JSON array by merging its rules with the base
 * RuleConfig.mergeRules and reading the interval, count and scene settings from the merged object.
 * parseConfig only delegates to the factory.
 */
package com.dorbetor.rules

import org.json.JSONArray
import org.json.JSONObject

class FrequencyConfig : StrategyRules<FrequencyConfig.FrequencyConfigData?>() {
    override fun parseConfig(jsonArray: JSONArray): FrequencyConfigData {
        return FrequencyConfigData.create(jsonArray)
    }

    class FrequencyConfigData : RuleConfig() {
        var interval: Long = 60
            private set
        var maxCount: Int = 10
            private set
        var isDiffScene: Boolean = false
            private set
        var reqInterval: Long = 60
            private set

        companion object FrequencyConfigDataFactory {
            fun create(jsonObject: JSONArray): FrequencyConfigData {
                val res = FrequencyConfigData()
                res.mergeRules(jsonObject)
                return res
            }
        }

        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val result = super.mergeRules(jsonArray)

            // Each read falls back to the field's current value, so a missing key keeps the
            // initializer (for example interval 60 and maxCount 10) rather than resetting it.
            interval = result.optLong("interval", interval)
            maxCount = result.optInt("maxCount", maxCount)
            isDiffScene = result.optBoolean("diffscene", isDiffScene)
            reqInterval = result.optLong("reqInterval", reqInterval)

            return result
        }
    }

    companion object
}

/*
 * Builds a FeatureConfigData by merging a JSON array of rules through the base
 * RuleConfig.mergeRules and then reading three flags and a font size from the result. parseConfig
 * only delegates to the factory.
 */
package com.dorbetor.rules

import org.json.JSONArray
import org.json.JSONObject

/**
 * Feature config. Leverages {@link FeatureConfigData} for merged rule evaluation.
 * <p>
 *   Manages dynamic feature flags like AR, AF, font size, and FCP.
 * </p>
 */
class FeatureConfig : StrategyRules<FeatureConfig.FeatureConfigData?>() {
    override fun parseConfig(jsonArray: JSONArray): FeatureConfigData {
        return FeatureConfigData.create(jsonArray)
    }

    class FeatureConfigData : RuleConfig() {
        var isArEnabled: Boolean = true
        var isAfEnabled: Boolean = true
        var fontSize: Int = 4
        private var fcpEnabled: Boolean = true

        companion object FeatureConfigDataFactory {
            fun create(jsonObject: JSONArray): FeatureConfigData {
                val result = FeatureConfigData()
                result.mergeRules(jsonObject)
                return result
            }
        }

        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val result = super.mergeRules(jsonArray)

            // The field initializers are overwritten here. ar and af default to 0, so both flags
            // become false when their keys are absent, while fcp defaults to 1 and fs to 4.
            isArEnabled = (1 == result.optInt("ar", 0))
            isAfEnabled = (1 == result.optInt("af", 0))
            fontSize = result.optInt("fs", 4)
            fcpEnabled = (1 == result.optInt("fcp", 1))
            return result
        }
    }
}

/*
 * Builds one switch config per rules array: the shared merge keeps the applicable entries, and the
 * merged result is then read as an on/off flag and copied into a PushMessage.
 */
package com.dorbetor.rules

import com.app.push.PushManager.PushMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SwitchRules : StrategyRules<SwitchRules.SwitchRuleConfig>() {

    @Throws(JSONException::class)
    override fun parseConfig(jsonArray: JSONArray): SwitchRuleConfig {
        return SwitchRuleConfig.create(jsonArray)
    }

    class SwitchRuleConfig : StrategyRules.RuleConfig() {

        var config: PushMessage? = null
            private set
        val isSwitchOn: Boolean
            get() = switchOn
        private var switchOn: Boolean = false

        @Throws(JSONException::class)
        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val merged = super.mergeRules(jsonArray)
            // A missing switch key counts as on; any value other than 1 turns it off.
            switchOn = merged.optInt("switch", 1) == 1

            val msg = PushMessage.create()
            // Every merged value, nested objects included, is stored in its string form, so
            // numbers such as abv become text in the message.
            for (key in merged.keys()) {
                val value = merged.optString(key, "")
                msg.put(key, value)
            }
            config = msg
            return merged
        }

        companion object Factory {
            @Throws(JSONException::class)
            fun create(jsonObject: JSONArray): SwitchRuleConfig {
                val config = SwitchRuleConfig()
                config.mergeRules(jsonObject)
                return config
            }
        }
    }
}

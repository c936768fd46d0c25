/*
 * Parses a JSON rule array into a per-ad-type on/off table layered on the base strategy rules.
 * parseConfig builds a fresh AdSwitchConfig, whose mergeRules lets the base class merge the array
 * and then reads the merged "ads" object into the table. Callers query isAdTypeEnabled, which
 * treats unlisted types as enabled.
 */
package com.Z.core.config.view

import android.os.Build
import com.Z.core.StringParser
import com.dorbetor.rules.StrategyRules
import org.json.JSONArray
import org.json.JSONObject

class AdSwitchParser : StrategyRules<AdSwitchParser.AdSwitchConfig>() {

    open class AdSwitchConfig : StrategyRules.RuleConfig() {

        companion object Factory {

            fun create(jsonArray: JSONArray): AdSwitchConfig {
                val builder = AdSwitchConfig()
                builder.mergeRules(jsonArray)
                return builder
            }
        }

        /**
         * Filled only by mergeRules; a type that appears under several keys keeps whichever value
         * is written last.
         */
        private val adTypeSwitchs = HashMap<Int, Boolean>()

        /**
         * Both branches return the stored flag or true, so a type missing from the table counts as
         * enabled.
         */
        fun isAdTypeEnabled(type: Int): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                adTypeSwitchs.getOrDefault(type, true)
            } else {
                adTypeSwitchs[type] ?: true
            }
        }

        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val jsonObject = super.mergeRules(jsonArray)
            // Each key is a comma list of type numbers, such as {"3,5": 0}, which disables types 3
            // and 5. Entries that do not parse become -1 and are dropped, so -1 itself can never
            // be set.
            jsonObject.optJSONObject("ads")?.let { ads ->
                val iterator = ads.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Only the value 1 enables; any other number disables, and a non-numeric value
                    // makes getInt throw a JSONException.
                    val type = ads.getInt(key) == 1
                    StringParser.splitCommaList(key)
                        .map { StringParser.parseIntOrDefault(it, -1) }
                        .filter { it != -1 }
                        .forEach { adTypeSwitchs[it] = type }
                }
            }
            return jsonObject
        }
    }

    override fun parseConfig(jsonArray: JSONArray): AdSwitchConfig {
        return AdSwitchConfig.create(jsonArray)
    }
}

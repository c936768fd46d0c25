/*
 * Turns a JSON array of rules into one AdConfigData: the base RuleConfig.mergeRules combines the
 * rules into a JSONObject, and each setting is then read from that object with its own default.
 * parseConfig only hands the array to the factory, which builds an empty instance and merges into
 * it. Minute values are converted to milliseconds only when read. resolveCtype overwrites the
 * stored ctype whenever a range is set.
 */
package com.dorbetor.rules

import com.Z.core.RandomPicker
import com.Z.core.StringParser
import com.Z.core.config.AbTestGate
import org.json.JSONArray
import org.json.JSONObject

/**
 * high-level strategy configuration.
 * Leverages {@link AdConfigData} for merged rule evaluation.
 */
class AdConfig2 : StrategyRules<AdConfig2.AdConfigData?>() {
    override fun parseConfig(jsonArray: JSONArray): AdConfigData {
        return AdConfigData.create(jsonArray)
    }

    open class AdConfigData : RuleConfig() {
        var vid: String? = null
            private set
        private var style: String = ""
        private var style2: String = ""
        private var interval: Int = 0
        private var crange: Int = 0
        private var enabled: Int = 0
        private var delay: Int = -1
        private var udelay: Int = -1
        var count: Int = 0
            private set
        private var ctype: Int = 0
        private var extra: Float = 0f

        var entrances: Array<String>? = null
            private set
        private var atypes: Array<String>? = null
        private var styleConfig: RandomPicker? = null
        private var styleIds: ArrayList<Int>? = null

        companion object AdConfigDataFactory {
            fun create(jsonArray: JSONArray): AdConfigData {
                val r = AdConfigData()
                r.mergeRules(jsonArray)
                return r
            }
        }

        /**
         * Determines the effective creative type for a given identifier based on the configured range.
         * <p>
         * This resolver updates the stored ctype when a range is configured.
         * </p>
         * @param id The unique identifier used for range evaluation.
         * @return The resolved creative type (ctype).
         */
        fun resolveCtype(id: Int): Int {
            // When crange is -1, the default for an absent key, the configured ctype (5 if absent)
            // is returned unchanged. Otherwise the gate's answer for this id replaces the stored
            // value, 5 if enabled and 2 if not, and the configured ctype is lost for later calls.
            if (crange != -1) {
                ctype = if (AbTestGate.shouldEnable(id, crange)) 5 else 2
            }
            return ctype
        }

        val delayMs: Long
            get() = if (delay == -1) {
                // 172800000 ms is 48 hours. A configured delay of 30 gives 30 * 60000 = 1800000
                // ms, and 0 gives 0.
                172800000L
            } else delay * 60000L

        val udelayMs: Long
            get() {
                if (udelay == -1) {
                    return 172800000L
                }
                return udelay * 60000L
            }

        val intervalMs: Long
            get() = interval * 60000L

        /**
         * Only the exact value 1 under the switch key enables; 0, an absent key or any other
         * number disables.
         */
        val isEnabled: Boolean
            get() = enabled == 1

        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val jsonObject = super.mergeRules(jsonArray)
            // Each read supplies its own default, so a key missing from the merged object resets
            // that field rather than keeping an earlier value.
            delay = jsonObject.optInt("delay", -1)
            udelay = jsonObject.optInt("udelay", -1)
            enabled = jsonObject.optInt("switch", 0)
            style = jsonObject.optString("style", "0")
            style2 = jsonObject.optString("style2", "-1")
            interval = jsonObject.optInt("interval", 0)
            count = jsonObject.optInt("count", 1)
            vid = jsonObject.optString("vid", null)
            if (vid != null) {
                // Strips leading and trailing characters up to and including space, so control
                // characters are removed as well.
                vid = vid!!.trim { it <= ' ' }
            }
            ctype = jsonObject.optInt("ctype", 5)
            crange = jsonObject.optInt("crange", -1)
            extra = jsonObject.optDouble("extra", 0.0).toFloat()
            var s = jsonObject.optString("atype2", null)
            atypes = if (s != null) StringParser.splitCommaList(s) else null

            s = jsonObject.optString("entrance", null)
            entrances = if (s != null) StringParser.splitCommaList(s) else null

            val strs: Array<String> =
                    StringParser.splitCommaList(style)

            styleIds = ArrayList<Int>()
            // Every token adds one entry, so the list length matches the comma list. A token that
            // is not an integer becomes 0.
            for (str in strs) {
                var id = 0
                try {
                    id = str.toInt()
                } catch (ignored: java.lang.Exception) {
                }
                styleIds!!.add(id)
            }

            styleConfig = RandomPicker.Companion.parse(style2)

            return jsonObject
        }
    }
}

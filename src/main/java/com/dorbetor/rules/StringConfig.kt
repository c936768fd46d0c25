package com.dorbetor.rules

import com.Z.core.AppInfoProvider
import org.json.JSONArray
import org.json.JSONObject

/**
 * I18n string configurations.
 * <p>
 *   Manage and provide localized string resolution based on application info.
 * </p>
 */
class StringConfig : StrategyRules<StringConfig.StringConfigData?>() {
    override fun parseConfig(jsonArray: JSONArray): StringConfigData {
        return StringConfigData.create(jsonArray)
    }

    class StringConfigData : RuleConfig() {
        private val translations = HashMap<String?, MutableMap<String?, String?>>()

        companion object StringConfigDataFactory {
            fun create(jsonObject: JSONArray): StringConfigData {
                val result = StringConfigData()
                result.mergeRules(jsonObject)
                return result
            }
        }

        /**
         * Retrieves a localized string based on language and string Id.
         *
         * @param lang The language identifier.
         * @param id   The specific string key to look up.
         * @return The translated string, or null if not found.
         */
        fun getString(lang: String, id: String): String? {
            // Language keys are uppercased both when stored and when looked up, so "en" matches
            // "EN". String IDs stay case-sensitive.
            val ret = translations[lang.uppercase()]
            if (ret != null) {
                return ret[id]
            }
            return null
        }

        /**
         * Retrieves a localized string using the language resolved by the application,
         * falling back to "EN".
         *
         * @param id The specific string key to look up.
         * @return The translated string, or null if not found.
         */
        fun getStringForCurrentLocale(id: String): String? {
            // The resolved ID goes through getString, which uppercases it. Only a null result
            // falls back to "EN".
            return getString(
                    AppInfoProvider.Companion.resolveId() ?: "EN",
                    id
            )
        }

        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val jsonObject = super.mergeRules(jsonArray)
            val it = jsonObject.keys()
            while (it.hasNext()) {
                val lang = it.next()
                // Values that are not JSON objects are skipped, so a language key without a map is
                // ignored.
                val id2stringJson = jsonObject.optJSONObject(lang)
                if (id2stringJson != null) {
                    val transMap = HashMap<String?, String?>()
                    val idIter = id2stringJson.keys()
                    while (idIter.hasNext()) {
                        val id = idIter.next()
                        val trans = id2stringJson.optString(id)
                        if (trans != null) {
                            transMap[id] = trans
                        }
                    }
                    // Two keys that uppercase to the same language replace each other; the one
                    // iterated last wins. Earlier merges are not cleared.
                    translations.put(lang.uppercase(), transMap)
                }
            }
            return jsonObject
        }
    }
}

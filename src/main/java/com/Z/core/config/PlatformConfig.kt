/*
 * Parses a JSON object's "tis" array into PlatformInfo entries and indexes them by platform name
 * for lookup.
 */
package com.Z.core.config

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class PlatformConfig {
    private var platformsByName: Map<String?, PlatformInfo?>? = null

    /**
     * Returns null for an unknown name, and also when no "tis" array was parsed.
     */
    fun getPlatform(name: String): PlatformInfo? {
        val infoMap: Map<String?, PlatformInfo?>? = this.platformsByName
        if (infoMap != null) {
            if (infoMap.containsKey(name)) {
                return infoMap.get(name)
            }
        }
        return null
    }

    companion object {
        fun parse(obj: JSONObject?): PlatformConfig? {
            if (obj != null) {
                val config = PlatformConfig()
                // A missing or non-array value gives null; parseList then returns null and
                // platformsByName stays null.
                val configs: JSONArray? = obj.optJSONArray("tis")
                val sources: ArrayList<PlatformInfo>? =
                    PlatformInfo.parseList(configs)
                if (sources != null) {
                    val map: MutableMap<String?, PlatformInfo?> =
                        HashMap<String?, PlatformInfo?>()
                    for (info in sources) {
                        val name: String? = info.name
                        // Entries with an empty name are dropped; a repeated name keeps the later
                        // entry, since put overwrites.
                        if (!name.isNullOrEmpty()) {
                            map.put(name, info)
                        }
                    }
                    config.platformsByName = map
                }
                return config
            }
            return null
        }

        /**
         * Null or empty input gives null rather than an empty list; non-object elements are
         * skipped, so the result may still be empty.
         */
        fun parseList(array: JSONArray?): ArrayList<PlatformConfig>? {
            var list: ArrayList<PlatformConfig>? = null
            if (array != null && array.length() > 0) {
                list = ArrayList<PlatformConfig>()
                val size = array.length()
                for (i in 0..<size) {
                    val child = array.optJSONObject(i)
                    val config = parse(child)
                    if (config != null) list.add(config)
                }
            }
            return list
        }
    }
}

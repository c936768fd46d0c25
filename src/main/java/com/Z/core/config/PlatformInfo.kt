/*
 * Holds a platform's name and app key, read from a JSON object's "name" and "ak" fields.
 */
package com.Z.core.config

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class PlatformInfo {
    var name: String? = null
        private set

    /**
     * app key
     */
    var appKey: String? = null
        private set

    companion object {
        fun parse(jsonObject: JSONObject?): PlatformInfo? {
            if (jsonObject != null) {
                val platformInfo = PlatformInfo()
                // optString gives an empty string for a missing key, so both fields are non-null
                // after parse; the trim drops leading and trailing characters at or below a space,
                // control characters included.
                platformInfo.name = jsonObject.optString("name").trim { it <= ' ' }
                platformInfo.appKey = jsonObject.optString("ak").trim { it <= ' ' }
                return platformInfo
            }
            return null
        }

        /**
         * Same contract as PlatformConfig.parseList: null for a null or empty array, with
         * non-object elements skipped.
         */
        fun parseList(array: JSONArray?): ArrayList<PlatformInfo>? {
            var list: ArrayList<PlatformInfo>? = null
            if (array != null && array.length() > 0) {
                list = ArrayList()
                val size = array.length()
                for (i in 0 until size) {
                    val child = array.optJSONObject(i)
                    val info = parse(child)
                    if (info != null) list.add(info)
                }
            }
            return list
        }
    }
}

/*
 * Keeps per-unit ad priority lists parsed from a JSON config, which may be plain or
 * Base64-wrapped, on top of BaseCache. savePriority stores one priority and unit name with an
 * eight-hour lifetime, and checkDue writes those same values again each time it is asked.
 * onDataLoaded replaces cache with the output of parseConfig. Lookups call ensureLoaded first and
 * read lists sorted with the highest priority first.
 */
package com.Z.core.config

import android.text.TextUtils
import com.Z.core.Base64Util
import com.adsdk.core.app.BaseCache
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.ScreenUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

internal class PriorityCache private constructor() : BaseCache() {

    companion object {
        private var p = "scpy"

        val instance: PriorityCache = PriorityCache()
    }

    private var priority = -1
    private var unitName: String? = null

    fun savePriority(priority: Int, unitName: String?) {
        // Skipped on low-end devices unless the build is debuggable, and the fields are then left
        // unchanged.
        if (ScreenUtils.isLowEndDevice() && !DebugUtils.isDebuggable()) {
            return
        }
        this.priority = priority
        this.unitName = unitName
        // The fields are updated even when nothing is written; for example, priority 0 with an
        // empty name stores nothing.
        if (this.priority <= 0 && TextUtils.isEmpty(this.unitName)) {
            return
        }
        // 8 * 3600 * 1000 ms is 28,800,000 ms, which is eight hours.
        super.put("adpy", priority, unitName, 8 * 3600 * 1000L, p)
    }

    private fun resave() {
        savePriority(priority, unitName)
    }

    /**
     * Always reports not due, after saving the last remembered values again.
     */
    override fun checkDue(): Boolean {
        resave()
        return false
    }

    fun getPriorities(unitId: String): ArrayList<AdPriority>? {
        super.ensureLoaded()
        // Returns null for an unknown unit or when no data has been parsed yet.
        return if (cache == null) null else cache?.get(unitId)
    }

    fun priorityIterator(unitId: String): Iterator<AdPriority> {
        // A missing unit yields an empty iterator, so callers can loop without a null check.
        return (getPriorities(unitId) ?: arrayListOf()).iterator()
    }

    fun hasPriority(unitId: String, numericId: Int): Boolean {
        // Matches on the numeric form of the name; names that are not integers hold 0, so
        // numericId 0 matches them too.
        return getPriorities(unitId)?.firstOrNull { it.getNumericId() == numericId } != null
    }

    internal class AdPriority : Comparable<AdPriority> {
        private var uid: String = ""
        private var name: String = ""
        private var priority: Int = 0
        private var numericId: Int = 0

        fun getName(): String {
            return name
        }

        fun getNumericId(): Int {
            return numericId
        }

        fun getUid(): String {
            return uid
        }

        // Higher priority sorts first
        override fun compareTo(another: AdPriority): Int {
            // Example: this=5 and another=2 gives 2.compareTo(5) = -1, so 5 sorts before 2.
            return another.priority.compareTo(priority)
        }

        companion object Parser {
            fun fromJson(jsonObject: JSONObject?): AdPriority? {
                if (jsonObject == null) {
                    return null
                }
                val adPriority = AdPriority()
                // Missing keys give 0 and empty strings through optInt and optString.
                adPriority.priority = jsonObject.optInt("priority")
                // Trimming with it <= ' ' strips control characters as well as spaces.
                adPriority.name = jsonObject.optString("name").trim { it <= ' ' }
                adPriority.uid = jsonObject.optString("uid").trim { it <= ' ' }
                try {
                    adPriority.numericId = adPriority.name.toInt()
                } catch (err: Throwable) {
                    // Non-numeric names leave numericId at 0.
                }
                return adPriority
            }
        }
    }

    override fun onDataLoaded(data: String, fromHistory: Boolean) {
        cache = parseConfig(data)
    }

    /**
     * Null until onDataLoaded runs, and replaced with a new map on each load.
     */
    private var cache: Map<String, ArrayList<AdPriority>>? = null

    @SuppressWarnings("TryWithIdenticalCatches")
    protected fun parseConfig(data: String): MutableMap<String, ArrayList<AdPriority>> {
        val map = HashMap<String, ArrayList<AdPriority>>()
        try {
            // Input that does not start with { after trimming is treated as Base64 with two extra
            // characters at each end; for example, a 10-character string decodes characters 2 to
            // 7. Strings shorter than four characters throw and give an empty map.
            val content = if (data.trim { it <= ' ' }.startsWith("{")) {
                data
            } else {
                Base64Util.decodeBase64(data.substring(2, data.length - 2))
            }
            val obj = JSONObject(content)
            val includeUaConfig = obj.has("tci")
            // When a tci key is present, the whole object goes to ThirdPartyConfig.load, and that
            // key is then skipped in the unit loop.
            if (includeUaConfig) {
                ThirdPartyConfig.load(obj)
            }
            val it = obj.keys()
            while (it.hasNext()) {
                val unitName = it.next()
                if (includeUaConfig && unitName == "tci") {
                    continue
                }
                val priorities = obj.optJSONArray(unitName)
                // Keys whose value is not an array are ignored.
                if (priorities == null) {
                    continue
                }
                val thisAdUnit = ArrayList<AdPriority>()
                val priorityCount = priorities.length()
                for (j in 0 until priorityCount) {
                    val priorityObj = priorities.optJSONObject(j)
                    // Array entries that are not objects are dropped.
                    val adPriority = AdPriority.Parser.fromJson(priorityObj) ?: continue
                    thisAdUnit.add(adPriority)
                }
                thisAdUnit.sort()
                // Keys are trimmed here, so lookups must use the trimmed unit id; two keys that
                // trim to the same text overwrite one another.
                map[unitName.trim { it <= ' ' }] = thisAdUnit
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return map
    }
}

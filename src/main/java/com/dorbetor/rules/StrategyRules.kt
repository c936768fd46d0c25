/*
 * Turns a strategy JSON object into a list of rule configs and reports the first one to statistics
 * at most once a day. parse reads the "rules" array and hands each inner array to the subclass's
 * parseConfig. It stores the results in configs. RuleConfig.mergeRules is the shared step that
 * folds one inner array into a single JSONObject, keeping only the entries that pass
 * isApplicable's user type, country and version checks. The RuleFactory companion builds a
 * subclass by reflection and then calls parse on it.
 */
package com.dorbetor.rules

import android.text.TextUtils
import com.Z.core.AppInfoProvider
import com.welviza.ReferrerTracker
import com.sdk.core.text.splitCommaList
import com.sdk.core.text.splitTrimmed
import com.android.absbase.AppContext
import com.android.absbase.utils.CodecUtils
import com.android.absbase.utils.Prefs
import com.n.statistics.Statistics
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parse strategy and extract the one that is allowed.
 */
abstract class StrategyRules<TConfig : StrategyRules.RuleConfig?> {

    /**
     * Strategy id from the last parse call; in this code only toString reads it.
     */
    private var id: Int = 0
    /**
     * Null until a parse finds a non-empty "rules" array; a later parse with a missing or empty
     * array leaves the previous list in place.
     */
    var configs: ArrayList<TConfig>? = null
        private set

    /**
     * Null when configs is null or empty, otherwise the element at index 0.
     */
    val firstConfig: TConfig?
        get() = configs?.takeIf { it.size > 0 }?.get(0)

    override fun toString(): String {
        return "id:$id"
    }

    /**
     * Returns false only when a JSONException is thrown while reading the rules; configs is then
     * not replaced and nothing is reported. Missing or empty rules still return true.
     */
    fun parse(strategyId: Int, jsonObject: JSONObject): Boolean {
        this.id = strategyId
        try {
            jsonObject.optJSONArray("rules")?.let { ruleList ->
                if (ruleList.length() > 0) {
                    val configList = ArrayList<TConfig>(ruleList.length())

                    for (j in 0 until ruleList.length()) {
                        // Each element yields one config, in order; getJSONArray throws if an
                        // element is not an array, which ends the whole parse with false.
                        val ruleElement = ruleList.getJSONArray(j)
                        if (ruleElement != null) {
                            configList.add(parseConfig(ruleElement))
                        }
                    }

                    this.configs = configList
                }
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
            return false
        }

        // Report the strategy at most once a day per strategy id
        val reportKey = "sbid_${strategyId}_report_time"
        // 0 means never reported; otherwise the stored value is the epoch millis of the last
        // report for this id.
        val lastReportTime = Prefs.getInstance().getLong(reportKey, 0L)
        val now = System.currentTimeMillis()
        // 86400000 ms is 24 hours, counted from the last report rather than by calendar day.
        if (lastReportTime != 0L && now - lastReportTime < 86400000L) {
            return true
        }

        // With no first config, or a null merged JSON, nothing is reported and no timestamp is
        // written, so a later parse tries again.
        val firstConfig = this.configs?.getOrNull(0) ?: return true
        val strategyJson = firstConfig.json?.let { CodecUtils.toMap(it) } ?: return true

        val country = AppInfoProvider.resolveId() ?: "unknown"
        val buyUser = ReferrerTracker.instance.isBuyUser
        val buyUserSource = ReferrerTracker.instance.source ?: "unknown"
        val appVersionCode = AppContext.getVersionCode()

        val properties = hashMapOf<String, Any?>(
            "strategyId" to strategyId,
            "country" to country,
            "buyUser" to buyUser,
            "buyUserSource" to buyUserSource,
            "appVersionCode" to appVersionCode,
            "strategy" to strategyJson
        )

        Statistics.track(AppContext.getAppContext(), 5, properties)
        // The timestamp is written only after track is called, so reports for this id then pause
        // for 24 hours.
        Prefs.getInstance().putLong(reportKey, now)
        return true
    }

    /**
     * Builds one config from one inner rules array; a thrown JSONException makes parse return
     * false.
     */
    @Throws(JSONException::class)
    protected abstract fun parseConfig(jsonArray: JSONArray): TConfig

    /**
     * Holds the result of merging one rules array; countries, userType and versionRanges keep
     * whatever the last isApplicable call parsed, not the merged result.
     */
    abstract class RuleConfig {
        private var countries: Array<String>
        private var userType: Int
        private var versionRanges: Array<Int?>

        var tag: String = ""
            private set
        var json: JSONObject? = null
            private set
        var abVersion: Int = 1
            private set

        init {
            this.versionRanges = emptyArray()
            this.countries = emptyArray()
            this.userType = -1
        }

        @Throws(JSONException::class)
        protected open fun mergeRules(jsonArray: JSONArray): JSONObject {
            var merged: JSONObject = JSONObject()
            if (jsonArray.length() > 0) {
                // Element 0 is the base; if it is missing, not an object, or not applicable,
                // merging starts from an empty object.
                merged = jsonArray.optJSONObject(0) ?: JSONObject()
                if (!isApplicable(merged)) {
                    merged = JSONObject()
                }
            }

            // Later applicable elements overwrite keys of the same name, so [{"a":1},{"a":2}] with
            // both applicable merges to {"a":2}; elements that are not applicable are ignored
            // entirely.
            for (i in 1 until jsonArray.length()) {
                val rule = jsonArray.optJSONObject(i)
                if (rule != null && isApplicable(rule)) {
                    for (key in rule.keys()) {
                        try {
                            merged.put(key, rule.opt(key))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // abv and tag fall back to 1 and empty when no applicable element sets them.
            abVersion = merged.optInt("abv", 1)
            tag = merged.optString("tag", "")
            json = merged
            return merged
        }

        /**
         * A rule must pass every check it declares, in order: user type, then country list, then
         * version list; a rule with none of utype, zc or sv is accepted.
         */
        protected fun isApplicable(rule: JSONObject): Boolean {
            userType = rule.optInt("utype", -2)
            // -2 stands for an absent utype; -1 accepts everyone, 0 only buy users, 1 only other
            // users, and any other value rejects.
            var accept = if (userType != -2) {
                val isBuyUser = ReferrerTracker.instance.isBuyUser
                if (!(userType == -1 || (isBuyUser && userType == 0) || (!isBuyUser && userType == 1))) {
                    false
                } else {
                    true
                }
            } else {
                true
            }

            if (accept) {
                // Plain codes accept on a case-insensitive match with the resolved country, and
                // ~-prefixed codes exclude it; empty entries are skipped. With "~us,~ca" a user in
                // us is rejected at the first entry while one in de is accepted. With "us,gb" a
                // user in de is rejected because no plain entry matches.
                val zc = rule.optString("zc", null)
                if (zc != null) {
                    countries = zc.splitCommaList()
                    val country = AppInfoProvider.resolveId()
                    accept = false
                    for (item in countries) {
                        if (!TextUtils.isEmpty(item)) {
                            if (item.startsWith("~")) {
                                if (item.substring(1).equals(country, ignoreCase = true)) {
                                    accept = false
                                    break
                                }
                                accept = true
                            } else if (item.equals(country, ignoreCase = true)) {
                                accept = true
                                break
                            }
                        }
                    }
                }
            }

            if (accept) {
                val sv = rule.optString("sv", null)
                if (sv != null) {
                    val allRanges = ArrayList<Int?>()
                    val versions = sv.splitCommaList()
                    val versionRangeStrings = ArrayList<Int?>(versions.size)

                    for (versionStr in versions) {
                        // Each comma entry is one version code or a start-end pair, so "10-20, 30"
                        // gives the pairs (10,20) and (30,30). A single non-numeric entry is
                        // dropped, a pair keeps null for a non-numeric side, and an entry with
                        // three or more parts is dropped.
                        val components = versionStr.splitTrimmed("\\s*-\\s*")
                        val ranges = ArrayList<Int?>(components.size)
                        for (component in components) {
                            ranges.add(component.toIntOrNull())
                        }

                        when (ranges.size) {
                            1 -> {
                                ranges[0]?.let {
                                    allRanges.add(it)
                                    allRanges.add(it)
                                }
                            }
                            2 -> {
                                allRanges.add(ranges[0])
                                allRanges.add(ranges[1])
                            }
                        }
                        versionRangeStrings.add(null)
                    }

                    versionRanges = allRanges.toTypedArray()
                    val currentVersion = AppContext.getVersionCode()
                    accept = false

                    // Pairs are checked in order, with a null start counted as 1 and a null end as
                    // Integer.MAX_VALUE. With "10-20, 30", version 15 or 30 is accepted and 25 is
                    // rejected; an sv that yields no pairs rejects the rule.
                    var j = 0
                    while (j < allRanges.size) {
                        val start = allRanges[j] ?: 1
                        val end = allRanges[j + 1] ?: Integer.MAX_VALUE
                        if (start <= currentVersion && end >= currentVersion) {
                            accept = true
                            break
                        }
                        j += 2
                    }
                }
            }
            return accept
        }

        /**
         * Walks from the runtime class up to, but not including, Any, appending name:value for
         * each declared field it can read and skipping any read that throws.
         */
        override fun toString(): String {
            val builder = StringBuffer()
            var cls: Class<*>? = javaClass
            while (cls != null && cls != Any::class.java) {
                cls.declaredFields.forEach { field ->
                    try {
                        val value = field.get(this)
                        builder.append(String.format("%s:%s,", field.name, "" + value))
                    } catch (e: Exception) {
                        // silently skip inaccessible fields
                    }
                }
                cls = cls.superclass
            }
            return builder.toString()
        }
    }

    companion object RuleFactory {
        /**
         * Returns null for a null class or when reflection cannot instantiate it, which needs an
         * accessible no-argument constructor. The result of parse is not checked, so a JSON error
         * still returns an instance whose configs are unset.
         */
        fun <T : StrategyRules<*>> create(strategyId: Int, jsonObject: JSONObject, ruleClass: Class<T>?): T? {
            if (ruleClass == null) {
                return null
            }

            try {
                val instance = ruleClass.newInstance()
                instance.parse(strategyId, jsonObject)
                return instance
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Returns null when the string is not a valid JSON object; otherwise behaves like create.
         */
        fun <T : StrategyRules<*>> createFromString(strategyId: Int, jsonStr: String, ruleClass: Class<T>?): T? {
            val jsonObject: JSONObject
            try {
                jsonObject = JSONObject(jsonStr)
            } catch (e1: JSONException) {
                e1.printStackTrace()
                return null
            }

            return create(strategyId, jsonObject, ruleClass)
        }
    }
}

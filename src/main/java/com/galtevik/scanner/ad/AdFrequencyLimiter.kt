/*
 * Gates in-app ad requests and shows using times and counts stored in the "inappad" preferences,
 * with limits read from remote config id 17 and reloaded whenever that config changes.
 * recordRequest and recordShow write timestamps, and recordShow also increments a global and a
 * per-scene count; checkRequestInterval and checkFrequency compare them against configured minutes
 * and a daily maximum, returning a Result whose first is false with a reason string when blocked.
 * When isEnabled is true, checks read the per-scene keys, otherwise the global ones, while
 * recordShow always writes both.
 */
package com.galtevik.scanner.ad

import com.Z.core.Result
import com.gardadex.ConfigManager
import com.dorbetor.rules.FrequencyConfig
import com.dorbetor.rules.FrequencyConfig.FrequencyConfigData
import com.android.absbase.SharedPrefsManager
import com.android.absbase.utils.DateUtils

/**
 * Per-scene show frequency and request interval limits for in-app ads,
 * configured through remote config id 17.
 */
object AdFrequencyLimiter : ConfigManager.ConfigListener {
    private var config: FrequencyConfigData? = null
    private val className = AdFrequencyLimiter::class.java.name

    /**
     * Registration and the first load run when the object is first accessed, so the first getter
     * already sees the current config.
     */
    init {
        ConfigManager.instance.registerListener(17, this)
        onConfigChanged()
    }

    /**
     * Interval values are minutes, multiplied by 60000 in the checks; the default 60 means one
     * hour.
     */
    val interval: Long
        get() = config?.interval ?: 60L

    val maxCount: Int
        get() = config?.maxCount ?: 10

    val isEnabled: Boolean
        get() = config?.isDiffScene ?: false

    val requestInterval: Long
        get() = config?.reqInterval ?: 60L

    override fun onConfigChanged() {
        config = ConfigManager.instance.getConfig(17, FrequencyConfig::class.java)
    }

    /**
     * The scene argument is ignored; one shared timestamp covers all scenes.
     */
    fun recordRequest(scene: String) {
        val now = System.currentTimeMillis()
        SharedPrefsManager.getPreferences("inappad").putLong("iaaprft_kkfk", now)
    }

    fun checkRequestInterval(): Result<Boolean, Any?> {
        val pref = SharedPrefsManager.getPreferences("inappad")
        val last = pref.getLong("iaaprft_kkfk", 0)
        val diff = System.currentTimeMillis() - last
        // With reqInterval 60 the limit is 3,600,000 ms, so a timestamp 10 minutes old blocks;
        // with no stored time, last is 0 and diff is the whole epoch time, so it passes.
        if (diff < requestInterval * 60000) {
            return Result(false, "request fail interval")
        }
        return Result(true)
    }

    fun recordShow(scene: String) {
        val now = System.currentTimeMillis()
        val pref = SharedPrefsManager.getPreferences("inappad")
        val intervalKey = "iaapst_kekf"
        val countKey = "iaasc_fdkef"
        pref.putLong(intervalKey, now)
        pref.putLong(intervalKey + scene, now)
        pref.putInt(countKey, pref.getInt(countKey, 0) + 1)
        pref.putInt(countKey + scene, pref.getInt(countKey + scene, 0) + 1)
    }

    /**
     * @param scene per-scene bucket id, used when the config separates scenes
     * @return [Result.first]=true means allowed to show, false blocks.
     */
    fun checkFrequency(scene: String): Result<Boolean, Any?> {
        val now = System.currentTimeMillis()
        val intervalKey = if (isEnabled) "iaapst_kekf${scene}" else "iaapst_kekf"
        val countKey = if (isEnabled) "iaasc_fdkef${scene}" else "iaasc_fdkef"

        val pref = SharedPrefsManager.getPreferences("inappad")
        var count = 0
        val last = pref.getLong(intervalKey, 0)
        val interval = now - last
        if (interval < this.interval * 60000) {
            return Result(false, "interval")
        }
        // Counts reset lazily here when the last show fell on another day, zeroing both the global
        // and this scene's key and leaving count at 0; otherwise with maxCount 10, a tenth show
        // today returns "max count".
        if (!DateUtils.isSameDay(last, now)) {
            pref.putInt("iaasc_fdkef", 0)
            pref.putInt("iaasc_fdkef" + scene, 0)
        } else {
            count = pref.getInt(countKey, 0)
        }
        if (count >= maxCount) {
            return Result(false, "max count")
        }
        return Result(true)
    }

    fun clearCache() {
    }
}

/*
 * Decides whether an in-app ad for one scene and ad type may be shown, and records what happens to
 * it, using remote config and counters kept in shared preferences. When the feature flag is on,
 * construction registers for config updates and loads the config at once. Each config change
 * refreshes the unit id, then reloads the last show time, daily count and day start for this ad
 * type. Listener callbacks log tracking events, and onShow persists the show. canShow runs ordered
 * checks over these fields, and loadAd logs the reason when one fails.
 */
package com.galtevik.scanner.ad

import android.content.Context
import com.Z.core.InstallTimeTracker
import com.Z.core.Result
import com.Z.core.config.AdListener2
import com.Z.core.config.AdManager
import com.Z.core.config.view.ConfigHost
import com.gardadex.ConfigManager
import com.dorbetor.rules.AdConfig2
import com.android.absbase.SharedPrefsManager
import com.android.absbase.utils.DateUtils
import com.galtevik.scanner.ScannerPrefs
import java.util.concurrent.TimeUnit

abstract class BaseAd(
    val scene: String,
    private val adTypeId: Int,
    private val defaultUnitId: String,
    val preload: Boolean
) : AdListener2, ConfigManager.ConfigListener {

    private val expiryTime: Long = TimeUnit.DAYS.toMillis(2)
    private val maxAge: Long = TimeUnit.DAYS.toMillis(2)

    var adConfig: AdConfig2.AdConfigData? = null
        private set

    private var frequency: Int = 5

    var unitId: String? = null
        private set

    /**
     * Key passed to AdManager to query or close the ad; close clears it to null.
     */
    var showTag: String? = null

    /**
     * -1 means no recorded time, and canShow skips the delay or interval check that uses it.
     */
    private var lastLoadTime: Long = -1
    private var lastShowTime: Long = -1
    private var dailyResetTime: Long = -1
    private var showCount: Int = 0

    /**
     * Without the flag nothing registers, adConfig stays null, and canShow answers "no config".
     */
    init {
        if (ScannerPrefs.isNajEnabled) {
            ConfigManager.instance.registerListener(adTypeId, this)
            onConfigChanged()
        }
    }

    final override fun onConfigChanged() {
        val config = ConfigManager.instance.getConfig(adTypeId, AdConfig2::class.java) as AdConfig2.AdConfigData?
        if (config != null) {
            adConfig = config
            frequency = config.resolveCtype(adTypeId)
            unitId = config.vid ?: defaultUnitId
            lastLoadTime = InstallTimeTracker.getInstallTime()
            // Each preference key ends in adTypeId, so every ad type keeps its own counters; the
            // in-memory value is the default when nothing is stored.
            lastShowTime = SharedPrefsManager.getLong2(KEY_PREFIX_LAST_SHOW_TIME + adTypeId, lastShowTime)
            showCount = SharedPrefsManager.getInt2(KEY_PREFIX_MS_COUNT_DAY + adTypeId, showCount)
            dailyResetTime = SharedPrefsManager.getLong2(
                KEY_PREFIX_FIRST_INSTALL_TIME_IN_DAY + adTypeId, dailyResetTime
            )
            // Brings a count restored from a previous day back to zero before anything reads it.
            resetCountOnNewDay(System.currentTimeMillis())
        }
    }

    // 跨天后重置当天的展示次数
    private fun resetCountOnNewDay(currentTime: Long) {
        // On a day change the day start becomes now and the count becomes zero, and both are
        // persisted so a restart does not restore the old count.
        if (!DateUtils.isSameDay(currentTime, dailyResetTime)) {
            dailyResetTime = currentTime
            SharedPrefsManager.putLong2(KEY_PREFIX_FIRST_INSTALL_TIME_IN_DAY + adTypeId, dailyResetTime)
            showCount = 0
            SharedPrefsManager.putInt2(KEY_PREFIX_MS_COUNT_DAY + adTypeId, showCount)
        }
    }

    /**
     * Events go under the "inappad" category with the scene name plus suffix as label, and extras
     * are appended.
     */
    private fun logEvent(event: String, suffix: String, vararg extras: String) {
        com.galtevik.scanner.ad.AdConfig2.trackEvent("inappad", event, scene + suffix, *extras)
    }

    override fun onRequest() {
        logEvent("action", "_request")
    }

    override fun onFill(obj: ConfigHost) {
        logEvent("action", "_fill")
    }

    fun onAdEvent(type: String, statusCode: Int) {
    }

    override fun onError2(err: String) {
        logEvent("action", "_falid", "aderror", err)
    }

    override fun onShow(obj: ConfigHost) {
        logEvent("action", "_show")
        // Persisting the show time and count lets the interval and max-count checks hold across
        // restarts through onConfigChanged.
        lastShowTime = System.currentTimeMillis()
        SharedPrefsManager.putLong2(KEY_PREFIX_LAST_SHOW_TIME + adTypeId, lastShowTime)
        showCount++
        SharedPrefsManager.putInt2(KEY_PREFIX_MS_COUNT_DAY + adTypeId, showCount)
    }

    override fun onClick(obj: ConfigHost) {
        logEvent("action", "_click")
    }

    override fun onClose(obj: ConfigHost) {

    }

    /**
     * Returns the first failing reason in check order, so a show 30s ago with intervalMs 60000
     * reports "show interval" before the daily count is looked at.
     */
    fun canShow(): Result<Boolean, Any?> {
        val config = adConfig
        if (config == null) {
            return Result(false, "no config")
        }
        if (!ScannerPrefs.isNajEnabled) {
            return Result(false, "no needad")
        }
        if (!config.isEnabled) {
            return Result(false, "no switch")
        }
        if (unitId.isNullOrEmpty()) {
            return Result(false, "unit id is null")
        }
        val currentTime = System.currentTimeMillis()
        // With delayMs 3600000 and lastLoadTime 59 minutes ago, the result is "delay".
        if (lastLoadTime != -1L && (currentTime - lastLoadTime) < config.delayMs) {
            return Result(false, "delay")
        }
        // Unlike the other time checks, this one has no -1 guard.
        if (currentTime - InstallTimeTracker.getUpdateTime() < config.udelayMs) {
            return Result(false, "update interval")
        }
        if (lastShowTime != -1L && (currentTime - lastShowTime) < config.intervalMs) {
            return Result(false, "show interval")
        }
        // Resetting here means the first check after midnight starts from a zero count.
        resetCountOnNewDay(currentTime)
        // With count 3 and showCount 3 the ad is refused; a count of 0 refuses every show.
        if (config.count <= showCount) {
            return Result(false, "max count")
        }
        if (AdManager.getInstance().isAdShowing(showTag)) {
            return Result(false, "showing")
        }
        return Result(true)
    }

    open fun loadAd(listener: AdListener2? = null, afterCanShow: Boolean = false): Boolean {
        // A caller passing afterCanShow true gets true without any check or event.
        if (afterCanShow) return true
        val canShow = canShow()
        if (!canShow.first) {
            val message = canShow.second
            // A reason that is not a String is logged as "unknown".
            logEvent("triggerfail", if (message is String) message else "unknown")
            return false
        }
        return true
    }

    open fun isShowing(): Boolean = AdManager.getInstance().isShowing(showTag)

    /**
     * The base version always returns false; subclasses provide the display.
     */
    open fun showAd(context: Context, onViewCreated: Runnable? = null, force: Boolean = false): Boolean? {
        return false
    }

    open fun close() {
        AdManager.getInstance().closeAd(showTag)
        showTag = null
    }

    companion object {
        const val KEY_PREFIX_LAST_SHOW_TIME = "spk_pst_fkef"
        const val KEY_PREFIX_MS_COUNT_DAY = "spk_mcid_dkfe"
        const val KEY_PREFIX_FIRST_INSTALL_TIME_IN_DAY = "spk_fitid_ddf"
    }
}

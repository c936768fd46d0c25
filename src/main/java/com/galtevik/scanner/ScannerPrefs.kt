/*
 * Keeps launch, session, daily-counter and feature-flag values as typed entries, mostly in the
 * Prefs store and a few in the "inappconfig" store from SharedPrefsManager. recordLaunch is the
 * main writer: it marks the install time on the first launch, clears the first-run flag on later
 * launches, and counts sessions per calendar day, resetting several daily counters when the day
 * changes. Some setters do more than store a value: setPssValue also decides the naj flag, and
 * setNajEnabled pushes that flag into the AdSdk config. recordSsbShow keeps a per-day show count
 * together with the time of the last show.
 */
package com.galtevik.scanner

import com.Z.core.AdSdk
import com.android.absbase.AppContext
import com.android.absbase.SharedPrefsManager
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.Prefs

object ScannerPrefs {

    /**
     * Used only as the default that isSsgEnabled returns when its key was never written.
     */
    private val IGNORE_RIT_ONCE = true
    /**
     * Backs isReady, which therefore returns true.
     */
    private val ISTREETPSTREE = true
    private val SESSION_COUNT_KEY = "koacid_dkfkks"
    private val LAST_SESSION_TIME_KEY = "kfoatid_dkfalsldf"

    /**
     * Both this private store and the public AppConfig return the same "inappconfig" preferences.
     */
    private val InAppConfig: SharedPrefsManager.MigratingPreferences
        get() = SharedPrefsManager.getPreferences("inappconfig")

    val AppConfig: SharedPrefsManager.MigratingPreferences
        get() = SharedPrefsManager.getPreferences("inappconfig")

    /**
     * Reads 0 until recordLaunch first stores a time.
     */
    val lastSessionTime: Long
        get() = Prefs.get().getLong(LAST_SESSION_TIME_KEY, 0)

    private fun setLastSessionTime(time: Long) {
        Prefs.get()
            .putLong(LAST_SESSION_TIME_KEY, time)
    }

    val sessionCount: Int
        get() = Prefs.get().getInt(SESSION_COUNT_KEY, 0)

    private fun setSessionCount(value: Int) {
        Prefs.get()
            .putInt(SESSION_COUNT_KEY, value)
    }

    /**
     * recordLaunch treats 0 as the sign that no launch has been recorded yet.
     */
    val firstInstallTime: Long
        get() = Prefs.get().getLong("kfoat_dkfkdkdf", 0)

    private fun setFirstInstallTime(time: Long) {
        Prefs.get()
            .putLong("kfoat_dkfkdkdf", time)
    }

    /**
     * Defaults to true, so a fresh install reads as a first run until a later recordLaunch clears
     * it.
     */
    val isFirstRun: Boolean
        get() = Prefs.get().getBoolean("cm_loat_dkekf", true)

    fun setFirstRun(flag: Boolean) {
        Prefs.get()
            .putBoolean("cm_loat_dkekf", flag)
    }

    /**
     * First launch: the install time is written and isFirstRun stays true. Second launch: the
     * install time is already set, so first-run becomes false. On the first launch of a new day
     * the session count restarts at 1; later launches that day add one each, so 2 becomes 3.
     */
    fun recordLaunch() {
        val time = System.currentTimeMillis()
        if (firstInstallTime == 0L) {
            setFirstInstallTime(time)
        } else {
            setFirstRun(false)
        }
        // This day check runs on every launch, whatever the first-launch branch did.
        if (!DateUtils.isSameDay(lastSessionTime, time)) {
            setLastSessionTime(time)
            setSessionCount(1)
            setSccoCount(0)
            setScdfCount(0)
            // 3 matches the default that scdCount returns when the key is unset.
            setScdCount(3)
        } else {
            setSessionCount(sessionCount + 1)
        }
    }

    fun getVersionTime(): Long {
        // The key includes the app's version code, so each version keeps its own value and a new
        // version reads 0 until it is set.
        val VERSION_TIME = "cm_kfeaofv_sdfsd_" + AppContext.getVersionCode()
        return Prefs.get().getLong(VERSION_TIME, 0)
    }

    fun setVersionTime(value: Long) {
        val VERSION_TIME = "cm_kfeaofv_sdfsd_" + AppContext.getVersionCode()
        Prefs.get()
            .putLong(VERSION_TIME, value)
    }

    fun isCasEnabled(): Boolean {
        return Prefs.get()
            .getBoolean("cm_zvsd_cas_a", false)
    }

    fun setCasEnabled(flag: Boolean) {
        Prefs.get()
            .putBoolean("cm_zvsd_cas_a", flag)
    }

    fun isFlagA(): Boolean {
        return Prefs.get()
            .getBoolean("cm_asdqweqw_ksdfj", false)
    }

    fun setFlagA(flag: Boolean) {
        Prefs.get()
            .putBoolean("cm_asdqweqw_ksdfj", flag)
    }

    val isPsyFlag: Boolean
        get() = Prefs.get()
            .getBoolean("cm_p_s_y_asd", false)

    fun setPsyFlag(value: Boolean) {
        Prefs.get()

            .putBoolean("cm_p_s_y_asd", value)
    }

    val isPsmFlag: Boolean
        get() = Prefs.get()
            .getBoolean("cm_p_s_m_zxc", false)

    fun setPsmFlag(value: Boolean) {
        Prefs.get()

            .putBoolean("cm_p_s_m_zxc", value)
    }

    /** The psm user has upgraded (read by the paywall styles). */
    val isPsmUpgraded: Boolean
        get() = Prefs.get().getBoolean("cm_p_s_m_upgraded", false)

    val sccoCount: Int
        get() = Prefs.get()
            .getInt("cm_s_c_c_o_asd", 0)

    fun setSccoCount(value: Int) {
        Prefs.get()

            .putInt("cm_s_c_c_o_asd", value)
    }

    val scdCount: Int
        get() = Prefs.get()
            .getInt("cm_s_cdfsdf_c_o_asd", 3)

    fun setScdCount(value: Int) {
        Prefs.get()

            .putInt("cm_s_cdfsdf_c_o_asd", value)
    }

    val isKscFlag: Boolean
        get() = Prefs.get()
            .getBoolean("cm_ksccodasba_dkfkkd", false)

    fun setKscFlag(value: Boolean) {
        Prefs.get()

            .putBoolean("cm_ksccodasba_dkfkkd", value)
    }

    val scdfCount: Int
        get() = Prefs.get()
            .getInt("cm_s_cdfsdf_casdf_o_asd", 0)

    fun setScdfCount(value: Int) {
        Prefs.get()

            .putInt("cm_s_cdfsdf_casdf_o_asd", value)
    }

    /**
     * -1 is the default when nothing was stored.
     */
    val pssValue: Int
        get() = Prefs.get()
            .getInt("cm_pss_awasd", -1)

    fun setPssValue(value: Int) {
        Prefs.get()

            .putInt("cm_pss_awasd", value)
        // The naj flag follows the stored value: 0 or -1 enable it, while 1 or higher disable it.
        setNajEnabled(value < 1)
    }

    var isScvFlag: Boolean
        get() = Prefs.get()
            .getBoolean("cm_scv_dkdkkfkf", false)
        set(flag) {
        Prefs.get()

            .putBoolean("cm_scv_dkdkkfkf", flag)
    }

    /**
     * Defaults to true when never written.
     */
    val isNajEnabled: Boolean
        get() = Prefs.get()
            .getBoolean("cm_najskdkf", true)

    fun setNajEnabled(flag: Boolean) {
        Prefs.get()

            .putBoolean("cm_najskdkf", flag)
        // The AdSdk config changes only when this setter runs; reading isNajEnabled does not apply
        // the stored value.
        AdSdk.instance.config.enabled = flag
    }

    fun getFgpsTime(): Long {
        return Prefs.get()
            .getLong("cm_f_g_p_s_zzxwdas", 0)
    }

    fun setFgpsTime(time: Long) {
        Prefs.get()
            .putLong("cm_f_g_p_s_zzxwdas", time)
    }

    fun getFirstStyle(): Int {
        return Prefs.get()
            .getInt("cm_first_style_wdas", 0)
    }

    fun setFirstStyle(style: Int) {
        Prefs.get()
            .putInt("cm_first_style_wdas", style)
    }

    fun getFirstContentStyle(): Int {
        return Prefs.get()
            .getInt("cm_first_content_style_wdas", 0)
    }

    fun setFirstContentStyle(style: Int) {
        Prefs.get()
            .putInt("cm_first_content_style_wdas", style)
    }

    var bct: String
        get() {
            // getString is declared nullable here, so a null result is turned into an empty string
            // and the getter never returns null.
            var value: String? = Prefs.get().getString("cm_bct_dkekfkke", "")
            if (value == null) {
                value = ""
            }
            return value
        }
        set(value) {
            Prefs.get().putString("cm_bct_dkekfkke", value)
        }

    fun isRetainDialogFinish(): Boolean {
        return Prefs.get().getBoolean("cm_retain_dialog_finish_subs_or_not", false)
    }

    fun setRetainDialogFinish(value: Boolean) {
        Prefs.get().putBoolean("cm_retain_dialog_finish_subs_or_not", value)
    }

    fun isSbEnabled(): Boolean {
        return Prefs.get().getBoolean("cm_sb_dkkekfklskd", false)
    }

    fun setSbEnabled(value: Boolean) {
        // The argument is ignored; the flag is always stored as false.
        Prefs.get().putBoolean("cm_sb_dkkekfklskd", false)
    }

    fun isEnterAppEveryTime(): Boolean {
        return Prefs.get().getBoolean("cm_enter_app_every_time", true)
    }

    fun setEnterAppEveryTime(value: Boolean) {
        Prefs.get().putBoolean("cm_enter_app_every_time", value)
    }

    /**
     * Defaults to style 1 when unset.
     */
    fun getSubscriptBannerStyle(): Int {
        return Prefs.get().getInt("cm_subcript_banner_style", 1)
    }

    fun setSubscriptBannerStyle(value: Int) {
        Prefs.get().putInt("cm_subcript_banner_style", value)
    }

    val isReady: Boolean
        get() = ISTREETPSTREE

    /**
     * setSsbLastTime writes only to InAppConfig, so once a time is stored there the default-store
     * value is no longer used.
     */
    fun getSsbLastTime(): Long {
        // Falls back to the value kept in the default prefs store.
        return InAppConfig.getLong("cm_ssblt_dkekfkd", Prefs.get().readLong("cm_ssblt_dkekfkd", 0L))
    }

    private fun setSsbLastTime(time: Long) {
        InAppConfig.putLong("cm_ssblt_dkekfkd", time)
    }

    fun getSsbCid() = Prefs.get().readInt("cm_ssbcid_dfkekfke", 0)

    private fun setSsbCid(value: Int) {
        Prefs.get().putInt("cm_ssbcid_dfkekfke", value)
    }

    /**
     * Reads the previous show time before overwriting it. If the last show was earlier today and
     * the count is 2, it becomes 3; on a new day it restarts at 1. The time is updated in both
     * cases.
     */
    fun recordSsbShow() {
        val now = System.currentTimeMillis()
        if (DateUtils.isSameDay(now, getSsbLastTime())) {
            setSsbCid(getSsbCid() + 1)
        } else {
            setSsbCid(1)
        }
        setSsbLastTime(now)
    }

    fun isScanItemEnabled(): Boolean {
        return Prefs.get().getBoolean("cm_scan_item_qwisdaw", false)
    }

    fun setScanItemEnabled(value: Boolean) {
        Prefs.get().putBoolean("cm_scan_item_qwisdaw", value)
    }

    fun isSsgEnabled(): Boolean {
        // Returns true until a value is stored, because IGNORE_RIT_ONCE is the default.
        return InAppConfig.getBoolean("cm_ssg_fkekf", IGNORE_RIT_ONCE)
    }

    fun setSsgEnabled(value: Boolean) {
        // The argument is ignored; the flag is always stored as false.
        InAppConfig.putBoolean("cm_ssg_fkekf", false)
    }

    fun isClneEnabled(): Boolean {
        return InAppConfig.getBoolean("cm_clne_dkefke", false)
    }

    fun setClneEnabled(value: Boolean) {
        InAppConfig.putBoolean("cm_clne_dkefke", value)
    }
}

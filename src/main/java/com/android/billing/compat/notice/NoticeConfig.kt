/*
 * Reads the reminder settings from the notice product preferences. Each setting falls back to a
 * default when unset: three days, notices enabled, and a one-day interval.
 */
package com.android.billing.compat.notice

import java.util.concurrent.TimeUnit

/** Settings of the expiry reminders, kept in the notice preferences. */
object NoticeConfig {
    /**
     * Looked up on every access instead of being held in a field.
     */
    private val prefs get() = NoticePreferences.getProductPrefs()

    /** When the engine was first used (set on the first read). */
    val lastTimeMillis: Long
        get() = prefs.getLong("notice_first_time", 0L).takeIf { it > 0 }
            ?: System.currentTimeMillis().also { prefs.setLong("notice_first_time", it) }

    /** A reminder shows once this many days or fewer are left. */
    val showCount: Int
        get() = prefs.getInt("notice_show_count", 3)

    /** The first reminder is a notification; later ones are dialogs. */
    var isNoticeEnabled: Boolean
        get() = prefs.getBoolean("notice_enabled", true)
        set(value) = prefs.setBoolean("notice_enabled", value)

    /**
     * The gap between reminders in milliseconds; the default is one day, 86,400,000.
     */
    val intervalMillis: Long
        get() = prefs.getLong("notice_interval", TimeUnit.DAYS.toMillis(1))
}

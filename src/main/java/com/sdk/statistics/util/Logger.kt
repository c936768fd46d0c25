/*
 * All three log methods write under the tag "statistics" and check the flag on every call, so a
 * change takes effect from the next message on.
 */
package com.sdk.statistics.util

import android.util.Log

/**
 * The statistics' log, off until setEnabled(true).
 */
object Logger {
    private const val TAG = "statistics"
    @Volatile private var enabled = false

    val isEnabled: Boolean
        get() = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun logDebug(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    fun logInfo(msg: String) {
        if (enabled) Log.i(TAG, msg)
    }

    fun logError(msg: String, e: Throwable?) {
        if (enabled) Log.e(TAG, msg, e)
    }
}

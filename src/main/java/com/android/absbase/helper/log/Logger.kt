package com.android.absbase.helper.log

import android.util.Log

/**
 * The app's log: every form its callers use writes to android.util.Log.
 */
object Logger {
    /** Logger.Default.log(...) reaches the same log. */
    val Default = this

    fun log(tag: String?, msg: String?) = d(tag, msg)

    fun print(tag: String?, msg: String?) = d(tag, msg)

    fun logEvent(tag: String?, msg: String?) = d(tag, msg)

    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    fun warn(tag: String?, msg: String?) {
        Log.w(tag, msg ?: "null")
    }

    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    fun error(tag: String?, msg: String?) = e(tag, msg)

    fun logError(tag: String?, msg: String?) = e(tag, msg)

    fun logError(t: Throwable?) = logThrowable(t)

    fun logException(t: Throwable?) = logThrowable(t)

    fun printStackTrace(t: Throwable?) = logThrowable(t)

    fun logThrowable(t: Throwable?) {
        Log.e("Logger", t?.message, t)
    }
}

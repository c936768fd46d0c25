/*
 * Runtime checks for non-null references and for running on the main thread, which either throw or
 * log through Logger and return false. The public methods always throw on failure. Checker throws
 * only while its enabled flag is true, and otherwise logs and returns false. Messages pass through
 * formatMessage with placeholder as the single format argument.
 */
package com.android.absbase.utils

import android.os.Looper
import com.android.absbase.helper.Logger
import java.util.IllegalFormatException

object Preconditions {
    private val tag = Preconditions::class.java.name
    var placeholder = ""
        private set

    fun checkNotNull(reference: Any) {
        checkNotNullImpl(reference, true, "Object can not be null.", placeholder)
    }

    fun checkNotNull(reference: Any, errorMessage: String) {
        checkNotNullImpl(reference, true, errorMessage, placeholder)
    }

    fun checkMainThread(errorMessage: String) {
        checkMainThreadImpl(true, errorMessage, placeholder)
    }

    private fun checkNotNullImpl(
            reference: Any?, throwOnFail: Boolean, message: String, vararg args: Any
    ): Boolean {
        if (reference == null) {
            val formatMessage = formatMessage(message, *args)
            if (throwOnFail) {
                throw NullPointerException(formatMessage)
            }
            Logger.e(tag, formatMessage)
            return false
        }
        return true
    }

    private fun checkMainThreadImpl(
            throwOnFail: Boolean, message: String, vararg args: Any
    ): Boolean {
        // Any thread whose looper is not the main looper fails the check, including a thread with
        // no looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            val formatMessage = formatMessage(message, *args)
            if (throwOnFail) {
                throw IllegalStateException(formatMessage)
            }
            Logger.e(tag, formatMessage)
            return false
        }
        return true
    }

    /**
     * If the format specifiers in message cannot be satisfied by the arguments, the exception is
     * logged and the raw message is returned unchanged.
     */
    private fun formatMessage(message: String, vararg args: Any): String {
        var out = message
        try {
            out = String.format(message, *args)
        } catch (e: IllegalFormatException) {
            Logger.e(tag, "preconditions had a format exception: " + e.message)
        }
        return out
    }

    object Checker {
        @Volatile
        private var enabled = false

        fun check(reference: Any) = checkNotNullImpl( reference, enabled, "Object can not be null.", placeholder)
    }
}

/*
 * Chains an extra crash hook in front of the default uncaught-exception handler: install() saves
 * the current default and replaces it with this handler.
 */
package com.adsdk.core.app

import com.android.absbase.helper.CrashHelper

/**
 * The app's uncaught-exception handler: hands each crash to the delegate, then to the handler that
 * was installed before.
 */
class CrashHandler : Thread.UncaughtExceptionHandler {
    private var delegate: CrashHelper.ExceptionHandler? = null
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun setDelegate(delegate: CrashHelper.ExceptionHandler) {
        this.delegate = delegate
    }

    fun install() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // A repeat install would make this its own previous handler and loop, so it returns early.
        if (current === this) return
        previous = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        delegate?.uncaughtException(thread, throwable)
        previous?.uncaughtException(thread, throwable)
    }
}

/*
 * Caches the package's first-install and last-update times from the package manager and answers
 * elapsed-time checks against the install time. The getters read lazily, so calling init() first
 * is optional. Two days after install, isRunLongerThan(86400000) is true.
 */
package com.Z.core

import com.android.absbase.AppContext

/**
 * The app's first install and last update times, read from the package manager once (init) and
 * then kept.
 */
object InstallTimeTracker {
    private var installTime = 0L
    private var updateTime = 0L

    fun init() {
        val context = AppContext.getAppContext()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        installTime = info.firstInstallTime
        updateTime = info.lastUpdateTime
    }

    fun getInstallTime(): Long {
        // Zero marks a value not yet read; one init() fills both fields.
        if (installTime == 0L) init()
        return installTime
    }

    fun getUpdateTime(): Long {
        if (updateTime == 0L) init()
        return updateTime
    }

    /** True once more than [millis] have passed since install. */
    fun isRunLongerThan(millis: Long): Boolean = System.currentTimeMillis() - getInstallTime() > millis
}

/*
 * Context extensions that report whether this process is foreground importance, the keyguard is
 * not restricting input and the screen is on.
 */
package com.Z.core

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import android.os.Process

fun Context.isForeground(): Boolean {
    // A missing service or process list, or any exception thrown while querying, yields false
    // instead of propagating.
    return try {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val km = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager ?: return false
        val processes = am.runningAppProcesses ?: return false
        // This app's entry is found by matching its own pid.
        val match = processes.firstOrNull { Process.myPid() == it.pid } ?: return false
        (match.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            && !km.inKeyguardRestrictedInputMode()
            && isScreenOn())
    } catch (t: Throwable) {
        false
    }
}

fun Context.isScreenOn(): Boolean {
    val pm = getSystemService(Context.POWER_SERVICE) as? PowerManager
    return pm?.isScreenOn ?: false
}

package com.android.absbase.helper

object CrashHelper {
    /** Receives the exceptions the app does not catch. */
    interface ExceptionHandler : Thread.UncaughtExceptionHandler
}

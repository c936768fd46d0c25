/*
 * Single instance reached through getInstance(); reset() has an empty body and changes nothing.
 */
package com.adsdk.core.app

/** The launch-screen ad state; reset() at the ad SDK's start, when nothing is held yet. */
class SplashLauncher private constructor() {
    fun reset() {
    }

    companion object {
        private val instance = SplashLauncher()

        fun getInstance(): SplashLauncher = instance
    }
}

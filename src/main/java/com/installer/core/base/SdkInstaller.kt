/*
 * installSDK has an empty body, so calling it any number of times has no effect.
 */
package com.installer.core.base

/**
 * The first step of the ad SDK's start. The base layer (AppContext, set up by the Application)
 * is all the SDK needs, so there is nothing more to install.
 */
object SdkInstaller {
    fun installSDK() {
    }
}

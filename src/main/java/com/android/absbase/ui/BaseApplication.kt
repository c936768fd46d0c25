package com.android.absbase.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.android.absbase.AppContext
import com.android.absbase.utils.PackageUtils

/**
 * Application base: sets up AppContext, and receives each BaseActivity's lifecycle through the
 * dispatch methods, which subclasses override as needed.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.initialize(this)
        ready = true
    }

    open fun dispatchCreate(activity: Activity, bundle: Bundle?) {}
    open fun dispatchStart(activity: Activity) {}
    open fun dispatchResume(activity: Activity) {}
    open fun dispatchPause(activity: Activity) {}
    open fun dispatchStop(activity: Activity) {}
    open fun dispatchDestroy(activity: Activity) {}
    open fun dispatchUserLeaveHint(activity: Activity) {}
    open fun dispatchSaveInstanceState(activity: Activity, outState: Bundle) {}
    open fun dispatchActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private var ready = false

        /** True once a BaseApplication has been created. */
        @JvmStatic
        fun isReady() = ready

        /** True when Google Play is on the device, so Google services can be used. */
        @JvmStatic
        fun isGbCompatible() = PackageUtils.isAppInstalled(AppContext.getAppContext(), "com.android.vending")
    }
}

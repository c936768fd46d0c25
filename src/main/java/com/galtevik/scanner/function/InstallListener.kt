/*
 * Reacts only to a newly added package that is one of the sibling packages. The first install of
 * such a package is marked in SpreadSoft and logged as two events.
 */
package com.galtevik.scanner.function

import android.content.Context
import android.content.Intent
import com.android.absbase.receiver.SystemInstallBroadcastReceiver
import com.calsario.EventReporter

/**
 * Registered by SpreadSoft while a sibling app is missing: a sibling installed later is marked and
 * logged once, as SpreadSoft logs one it finds on a later start.
 */
class InstallListener : SystemInstallBroadcastReceiver.PackageChangeListener {
    override fun onPackageChanged(context: Context, action: String, packageName: String?, dataIntent: Intent) {
        if (action != Intent.ACTION_PACKAGE_ADDED || packageName == null || packageName !in SpreadSoft.brotherPackages) return
        // A package that this first call reports as already marked returns here. The second call
        // marks it, so the events below are logged only once per package.
        if (SpreadSoft.checkOrMarkBrother(packageName, false)) return
        SpreadSoft.checkOrMarkBrother(packageName, true)
        // Dots become underscores in the per-package event name, so a.b.c logs ss_Brother_a_b_c.
        EventReporter.logEvent("ss_Brother_${packageName.replace(".", "_")}", "state", "install_other")
        EventReporter.logEvent("ss_BrotherInfo", "packageName", packageName, packageName, "install_other")
    }
}

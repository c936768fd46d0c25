package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

/** Hands package added/removed broadcasts to the install listeners; its owner registers it. */
class InstalledReceiver : BroadcastReceiver() {

    interface InstallListener {
        fun onPackageAdded(packageName: String)
        fun onPackageRemoved(packageName: String)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val packageName = intent.data?.schemeSpecificPart ?: return
        for (listener in listeners) {
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> listener.onPackageAdded(packageName)
                Intent.ACTION_PACKAGE_REMOVED -> listener.onPackageRemoved(packageName)
            }
        }
    }

    companion object {
        private val listeners = CopyOnWriteArrayList<InstallListener>()

        @JvmStatic
        fun addInstallListener(listener: InstallListener) {
            listeners.addIfAbsent(listener)
        }
    }
}

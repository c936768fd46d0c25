package com.android.absbase.receiver

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.helper.log.Logger

/** Logs each closing of the system dialogs (home key, recent apps) with its reason. */
class CloseSystemDialogsWatcherReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.log("CloseSystemDialogs", intent.getStringExtra("reason"))
    }

    companion object {
        @JvmStatic
        fun register(application: Application) {
            @Suppress("DEPRECATION")
            application.registerReceiver(CloseSystemDialogsWatcherReceiver(), IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }
    }
}

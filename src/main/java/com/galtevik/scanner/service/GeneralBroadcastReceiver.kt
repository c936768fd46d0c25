/*
 * Receives explicit broadcasts addressed to itself. For the local-notification action it asks
 * LocalNotifier to check and show a notification. sendReceiverBroadcast is the sending side: it
 * builds an Intent with the given action, pins it to this receiver's component in the app's own
 * package, and stores the entrance string in the extra that onReceive reads back.
 * JobSchedulerService calls it with the job's stored action name and the entrance "jobScheduler".
 */
package com.galtevik.scanner.service

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.android.absbase.helper.log.Logger
import com.galtevik.scanner.function.LocalNotifier
import com.galtevik.scanner.utils.LogUtils

class GeneralBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action
        val entrance = intent.getStringExtra(ENTER)

        Logger.e(TAG, "GeneralBroadcastReceiver: $action [$entrance]")

        when (action) {
            BR_ACTION_START_SERVICE -> {
                // nothing to do for this action
            }
            BR_ACTION_LOCAL_NOTIFICATION -> {
                // A broadcast sent without the extra still reaches the notifier, with "unknown" as
                // its entrance; actions other than the two constants fall through the when and are
                // only logged.
                LocalNotifier.checkAndShow(context, entrance ?: "unknown")
            }
        }
    }

    companion object {

        // Lazy: Robolectric creates manifest receivers before the Application sets AppContext.
        private val TAG by lazy { LogUtils.buildTag(GeneralBroadcastReceiver::class.java) }

        const val BR_ACTION_LOCAL_NOTIFICATION = "GBR_ALNA_KEKFID"
        const val BR_ACTION_START_SERVICE = "GBR_APWA_DFJD"

        private const val ENTER = "ENTER"

        fun sendReceiverBroadcast(context: Context, action: String, entrance: String) {
            val broadcast = Intent().apply {
                this.action = action
                component = ComponentName(context.packageName, GeneralBroadcastReceiver::class.java.name)
                putExtra(ENTER, entrance)
            }
            context.sendBroadcast(broadcast)
        }
    }
}

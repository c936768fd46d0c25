/*
 * Acts only on the keep-alive action. It starts the billing service and schedules the next alarm,
 * so each alarm arms the one after it; any other intent is ignored.
 */
package com.android.billing.compat.notice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.android.billing.compat.BillingManager
import com.android.billing.compat.internal.BillingService

/** The keep-alive alarm: runs the purchase check (and its reminders) and arms the next alarm. */
class KeepAliveReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != "ALERT_KEEP_ACTION") return
        BillingService.startService(context)
        BillingManager.scheduleKeepAlive(context, true)
    }
}

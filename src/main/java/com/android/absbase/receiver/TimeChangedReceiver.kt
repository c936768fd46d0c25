/*
 * Relays system time and date change broadcasts to a single listener. registerTimeChangeListener
 * stores the listener and registers this receiver with the application context, and from then on
 * onReceive forwards each matching broadcast to that listener.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.AppContext

/**
 * Listen to date or time changes
 */
class TimeChangedReceiver : BroadcastReceiver() {
    /**
     * Holds only one listener, and setting a new one replaces the old. While it is null,
     * broadcasts are dropped.
     */
    private var listener: TimeChangeListener? = null

    fun setChangeListener(changeListener: TimeChangeListener) {
        listener = changeListener
    }

    fun registerTimeChangeListener(changeListener: TimeChangeListener) {
        setChangeListener(changeListener)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        // Registers against the application context rather than any caller's context, so the
        // registration is not tied to an activity.
        AppContext.getAppContext().registerReceiver(this, filter)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent is ignored before the listener is checked.
        if (intent == null) {
            return
        }
        if (listener != null) {
            listener!!.onTimeChanged()
        }
    }

    /**
     * Callback for date or time changes
     */
    interface TimeChangeListener {
        fun onTimeChanged()
    }

}

package com.android.absbase.receiver

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.AppContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands screen on/off and user-present broadcasts to the listeners. It registers itself on the
 * application context once, at init() or the first addListener.
 */
class ScreenStatusBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        for (listener in listeners) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> listener.onScreenOn(context, intent)
                Intent.ACTION_SCREEN_OFF -> listener.onScreenOff(context, intent)
                Intent.ACTION_USER_PRESENT -> listener.onUserPresent(context, intent)
            }
            listener.onScreenEvent(context, intent)
        }
    }

    interface ScreenListener {
        fun onScreenOn(context: Context, intent: Intent) {}
        fun onScreenOff(context: Context, intent: Intent) {}
        fun onUserPresent(context: Context, intent: Intent) {}
        /** Called for each of the three broadcasts, after its own method. */
        fun onScreenEvent(context: Context, intent: Intent) {}
    }

    companion object {
        private val listeners = CopyOnWriteArrayList<ScreenListener>()
        private var registered = false

        @JvmStatic
        @Synchronized
        fun init() {
            if (registered) return
            registered = true
            val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            filter.addAction(Intent.ACTION_USER_PRESENT)
            AppContext.getAppContext().registerReceiver(ScreenStatusBroadcastReceiver(), filter)
        }

        @JvmStatic
        fun addListener(listener: ScreenListener) {
            init()
            listeners.addIfAbsent(listener)
        }

        @JvmStatic
        fun removeListener(listener: ScreenListener) {
            listeners.remove(listener)
        }

        @JvmStatic
        fun isKeyguardLocked(context: Context) =
            (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
    }
}

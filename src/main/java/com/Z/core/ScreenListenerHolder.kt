/*
 * Registers a listener with ScreenStatusBroadcastReceiver the first time the object is touched;
 * every callback is empty.
 */
package com.Z.core

import android.content.Context
import android.content.Intent
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver

object ScreenListenerHolder {
    private val savedListener: ScreenStatusBroadcastReceiver.ScreenListener = object : ScreenStatusBroadcastReceiver.ScreenListener {
        override fun onScreenOn(context: Context, intent: Intent) {
        }

        override fun onScreenOff(context: Context, intent: Intent) {
        }

        override fun onUserPresent(context: Context, intent: Intent) {
        }

        override fun onScreenEvent(context: Context, intent: Intent) {
        }
    }

    init {
        ScreenStatusBroadcastReceiver.addListener(savedListener)
    }

    /**
     * Calling it forces the object's init block to run once, which is how AdSdk's call registers
     * the listener; later calls do nothing.
     */
    fun init() {
    }
}

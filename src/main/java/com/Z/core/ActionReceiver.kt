/*
 * Holds two action names, each built once from the app package name and a fixed suffix. The object
 * also serves as a Handler callback and a ConfigManager listener.
 */
package com.Z.core

import android.os.Handler
import android.os.Message
import com.android.absbase.AppContext
import com.gardadex.ConfigManager

object ActionReceiver : Handler.Callback, ConfigManager.ConfigListener {
    private val TAG = ActionReceiver::class.java.simpleName
    private val instance: ActionReceiver = ActionReceiver
    private var reopenAction: String = AppContext.getAppPackageName() + ".ae.reopen"
    private var openAction: String = AppContext.getAppPackageName() + ".ae.open"
    
    fun getReopenAction(): String = reopenAction
    fun getOpenAction(): String = openAction
    
    @Synchronized
    override fun onConfigChanged() {
    }
    
    /**
     * Returning true tells the Handler that every message has been handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }
    
    fun onOpen() {
    }
    
    fun onClose() {
    }
    
    fun onReopen() {
    }
    
    fun onDestroy() {
    }
}

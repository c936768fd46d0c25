/*
 * Keeps values by string key in a concurrent map and drops each one after its own delay, using
 * delayed main-looper Handler messages with what 1 that carry the key. put cancels the key's
 * pending expiry before storing and rescheduling, so only the latest delay counts.
 */
package com.Z.core

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.ConcurrentHashMap

object TimedCache {
    private val entries: ConcurrentHashMap<String, Any> = ConcurrentHashMap<String, Any>()

    // 超时机制
    private val handler: Handler = Handler(Looper.getMainLooper(), Handler.Callback { msg: Message? ->
        if (msg?.what == 1) {
            val key: String = msg?.obj as? String ?: return@Callback true
            entries.remove(key)
        }
        true
    })

    private fun scheduleExpiry(key: String, delayMillis: Long) {
        val msg: Message = Message.obtain()
        msg.what = 1
        // Interning gives equal keys one shared instance, which removeMessages in put needs
        // because Handler matches obj by reference.
        msg.obj = key.intern()
        handler.sendMessageDelayed(msg, delayMillis)
    }

    fun put(key: String, data: Any, delayMillis: Long) {
        handler.removeMessages(1, key.intern())
        entries.put(key, data)
        scheduleExpiry(key, delayMillis)
    }

    fun remove(key: String): Any? {
        return entries.remove(key)
    }
}

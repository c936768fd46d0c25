/*
 * Connects Umeng push to PushManager. attach registers with PushAgent, passing a NoOpFilter and a
 * handler. The handler turns each incoming UMessage into a PushManager.PushMessage and hands it to
 * the listener. The listener arrives separately through attachListener and is read each time a
 * message is handled. That means a listener attached after attach still receives later messages.
 */
package com.sdk.vendor.umeng

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import com.app.push.PushManager
import com.soldafen.UpdateManager
import com.umeng.message.entity.UMessage

class UmengPushProxy(
    options: PushManager.PushProxy.ProxyOptions
) : PushManager.PushProxy(options) {

    override fun proxyName(): String = UmengPushProxy::class.java.name

    override fun attach(context: Context) {
        // The superclass attach runs before the PushAgent registration.
        super.attach(context)
        val filter = NoOpFilter()
        val handler = object : PushAgent.MessageHandler {
            override fun handleMessage(
                context: Context,
                umsg: UMessage?,
                message2: String?,
                map: MutableMap<String, String>?
            ): Int {
                // Returns the listener's onMessage result, or 1 when there is no listener yet or
                // the message is null.
                return listener?.let {
                    if (umsg == null) return 1
                    val pushMessage = PushManager.PushMessage
                        .create()
                        .apply {
                            // keys and values alternate
                            putPairs(
                                PushManager.PushMessage
                                    .MessageKeys
                                    .values.title, umsg.title,
                                PushManager.PushMessage
                                    .MessageKeys
                                    .values.body, umsg.custom
                            )
                            // Extra fields from the push map are added only when the map is
                            // non-null and non-empty.
                            if (!map.isNullOrEmpty()) putAll(map)
                        }
                    it.onMessage(pushMessage)
                } ?: 1
            }

            override fun buildNotification(
                context: Context,
                message: UMessage?,
                title: String?,
                content: String?,
                icon: Bitmap?,
                soundResId: Int,
                channelName: String?,
                notifyId: Int,
                completedTasks: MutableMap<String, String>?
            ): Notification? {
                // Returns null for every message.
                return null
            }
        }
        // The immediate flag from the proxy options is passed to PushAgent unchanged.
        PushAgent.register(context, options.immediate, filter, handler)
        UpdateManager.getInstance()
    }

    /**
     * Stays null until attachListener runs, and the handler reads it at message time rather than
     * capturing it in attach.
     */
    private var listener: PushManager.PushListener? = null

    override fun attachListener(listener: PushManager.PushListener) {
        super.attachListener(listener)
        this.listener = listener
    }
}

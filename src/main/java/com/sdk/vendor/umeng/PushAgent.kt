/*
 * register keeps one filter and one handler in object-wide fields and replaces any earlier pair.
 * deliver reads both fields for every message. It asks the filter first with the context alone,
 * then with the message and its extras map, and stops at the first true. The handler's Int is
 * returned to deliver's caller unchanged.
 */
package com.sdk.vendor.umeng

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import com.umeng.message.entity.UMessage

/**
 * The app's own wrapper over Umeng push: register keeps the filter and the handler, and each
 * message the service hands over (deliver) passes the filter before the handler gets it.
 */
object PushAgent {

    interface MessageFilter {
        fun shouldIntercept(context: Context): Boolean
        fun shouldIntercept(context: Context, msg: UMessage): Boolean
        fun shouldIntercept(context: Context, msg: UMessage, map: MutableMap<String, String>): Boolean
        fun shouldIntercept(context: Context, msg: UMessage, actionUrl: String, map: MutableMap<String, String>): Boolean
        fun onClick(context: Context, msg: UMessage)
        fun onClick(context: Context, msg: UMessage, actionUrl: String, map: MutableMap<String, String>): Boolean
    }

    interface MessageHandler {
        /**
         * The value returned here is what deliver passes back to its caller.
         */
        fun handleMessage(context: Context, umsg: UMessage?, message2: String?, map: MutableMap<String, String>?): Int

        fun buildNotification(context: Context, message: UMessage?, title: String?, content: String?, icon: Bitmap?,
                              soundResId: Int, channelName: String?, notifyId: Int,
                              completedTasks: MutableMap<String, String>?): Notification?
    }

    /**
     * Null until register runs, and deliver treats a null handler as nothing registered.
     */
    private var filter: MessageFilter? = null
    private var handler: MessageHandler? = null

    /** immediate: the service takes the registration at once; here there is no service to wait for. */
    @JvmStatic
    fun register(context: Context, immediate: Boolean, filter: MessageFilter, handler: MessageHandler) {
        this.filter = filter
        this.handler = handler
    }

    /** A message from the service: 0 when nothing is registered or the filter holds it back. */
    @JvmStatic
    fun deliver(context: Context, msg: UMessage, map: MutableMap<String, String>): Int {
        // With no handler, the method returns 0 before the filter is asked anything.
        val handler = handler ?: return 0
        // || short-circuits, so the three-argument check runs only when the context-only check did
        // not return true. A null filter lets every message through because null == true is false.
        if (filter?.shouldIntercept(context) == true || filter?.shouldIntercept(context, msg, map) == true) return 0
        // The message's custom field is passed as the handler's string argument.
        return handler.handleMessage(context, msg, msg.custom, map)
    }
}

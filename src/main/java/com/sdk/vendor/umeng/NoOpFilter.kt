/*
 * Implements PushAgent.MessageFilter so that nothing is intercepted. Each shouldIntercept overload
 * returns false, the Boolean onClick returns false, and the other onClick does nothing.
 * UmengPushProxy passes an instance of it when registering with PushAgent, so every message
 * reaches its handler.
 */
package com.sdk.vendor.umeng

import android.content.Context
import com.umeng.message.entity.UMessage

class NoOpFilter : PushAgent.MessageFilter {
    override fun shouldIntercept(context: Context): Boolean {
        return false
    }

    override fun shouldIntercept(context: Context, msg: UMessage): Boolean {
        return false
    }

    override fun shouldIntercept(
        context: Context,
        msg: UMessage,
        map: MutableMap<String, String>
    ): Boolean {
        return false
    }

    override fun shouldIntercept(
        context: Context,
        msg: UMessage,
        actionUrl: String,
        map: MutableMap<String, String>
    ): Boolean {
        return false
    }

    override fun onClick(context: Context, msg: UMessage) {
    }

    override fun onClick(
        context: Context,
        msg: UMessage,
        actionUrl: String,
        map: MutableMap<String, String>
    ): Boolean {
        return false
    }

}

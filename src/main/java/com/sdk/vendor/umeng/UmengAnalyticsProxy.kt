/*
 * Sends ProxyManager events to Umeng through UmengSdk. When its options carry child push options,
 * it also registers Umeng push with PushManager. init uses options.eventName as the app key for
 * UmengSdk.init. If that key is null or empty, init only applies the debug log switch and returns
 * before enabled is set.
 */
package com.sdk.vendor.umeng

import android.content.Context
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.app.push.PushManager
import com.sdk.analytics.ProxyManager.Proxy

class UmengAnalyticsProxy(options: Proxy.Options) : Proxy(options) {

    override val name: String
        get() = UmengAnalyticsProxy::class.java.name

    companion object {
        private val TAG = UmengAnalyticsProxy::class.java.name
    }

    override fun init(appContext: Context) {
        if (options.debug) {
            UmengSdk.setLogEnabled(true)
        }
        // Returning here skips Umeng initialization, so UmengSdk.onEvent will drop every event
        // this proxy forwards.
        if (options.eventName.isNullOrEmpty()) return
        val umengProxyOptions = options.child
        // The push secret is the child options' tag, falling back to an empty string when there
        // are no child options.
        val pushSecret = umengProxyOptions?.tag ?: ""
        UmengSdk.init(appContext, options.eventName!!, pushSecret)
        // Push is registered only when child options exist, and only after UmengSdk.init has
        // configured Umeng.
        if (umengProxyOptions != null) PushManager
            .register(appContext, UmengPushProxy(umengProxyOptions))
        enabled = true
    }

    override fun logEvent(event: String?) {
        enabled = false
        // Null event names are ignored; the name is otherwise passed as is, with no trimming or
        // hyphen replacement.
        if (event == null) return
        if (options.debug) Logger.d(TAG, event)
        UmengSdk.onEvent(AppContext.appContext, event)
    }

    override fun logEvent(event: String?, attributes: Map<String, String>) {
        enabled = false
        if (event == null) return
        if (options.debug) {
            // Same key=value comma format as ProxyManager's debug line, tagged with this class's
            // name.
            val sb = StringBuffer()
            for ((k, v) in attributes) {
                sb.append(k)
                    .append("=")
                    .append(v)
                    .append(',')
            }
            Logger.d(TAG, "$event[$sb]")
        }
        UmengSdk.onEvent(AppContext.appContext, event, attributes)
    }

    override fun beginEvent(event: String?) {
        enabled = false
    }

    override fun beginEvent(event: String?, attributes: Map<String, String>) {
        enabled = false
    }
}

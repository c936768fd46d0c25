/*
 * Sends ProxyManager events to Firebase Analytics. init gets the FirebaseAnalytics instance and
 * then sets enabled. Before that, every event method returns at once, so the lateinit field is
 * never read unset. Both logEvent overloads end in one FirebaseAnalytics.logEvent call, and the
 * begin overloads do nothing beyond the enabled check.
 */
package com.sdk.vendor.firebase

import android.content.Context
import android.os.Bundle
import com.android.absbase.helper.log.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import com.sdk.analytics.ProxyManager.Proxy

class FirebaseAnalyticsProxy(options: Proxy.Options) : Proxy(options) {

    override val name: String
        get() = FirebaseAnalyticsProxy::class.java.name

    companion object {
        private val TAG = FirebaseAnalyticsProxy::class.java.name
    }

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun init(appContext: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
        enabled = true
    }

    override fun logEvent(event: String?) {
        if (!enabled) return
        // Reuses the attribute path with an empty map, so the name gets the same cleanup and an
        // empty Bundle is sent.
        logEvent(event, mutableMapOf())
    }

    override fun logEvent(event: String?, attributes: Map<String, String>) {
        if (!enabled) return
        // A null or all-whitespace name stops here with nothing logged; for example, " sign-up "
        // is trimmed and becomes "sign_up" below.
        val newEventName = event?.trim() ?: return
        if (newEventName.isEmpty()) return

        val realEventName = newEventName.replace("-", "_")
        val sb = StringBuffer()
        val params = Bundle()
        for ((key, value) in attributes) {
            // Pairs with an empty key or value are skipped; only keys have hyphens replaced, so
            // "item-id"="a-b" is sent as item_id="a-b".
            if (key.isNotEmpty() && value.isNotEmpty()) {
                val newKey = key.replace("-", "_")
                params.putString(newKey, value)
                if (options.debug) {
                    sb.append(newKey)
                        .append("=")
                        .append(value)
                        .append(',')
                }
            }
        }
        if (options.debug) Logger.d(
            TAG,
            "$realEventName[$sb]"
        )
        mFirebaseAnalytics.logEvent(realEventName, params)
    }

    override fun beginEvent(event: String?) {
        if (!enabled) return
    }

    override fun beginEvent(event: String?, attributes: Map<String, String>) {
        if (!enabled) return
    }
}

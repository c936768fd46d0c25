/*
 * Forwards analytics events to the Flurry SDK through the ProxyManager.Proxy interface. init must
 * run first. It builds the Flurry agent from options, and can attach a push marketing module built
 * by FlurryPushProxy from options.child; only then does it set enabled. Each logEvent and
 * beginEvent overload checks enabled and skips null event names. It echoes the event to Logger
 * when options.debug is set, then passes it to FlurryAgent. The begin variants pass true, so
 * Flurry records a timed event.
 */
package com.app.tracking

import android.content.Context
import android.util.Log
import com.android.absbase.helper.log.Logger
import com.sdk.analytics.ProxyManager
import com.app.push.PushManager
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryAgentListener
import com.flurry.android.FlurryModule

class FlurryAnalyticsProxy(options: ProxyManager.Proxy.Options) : ProxyManager.Proxy(options) {

    companion object {
        private val TAG = FlurryAnalyticsProxy::class.java.name
        fun getTag() = TAG
    }

    override val name: String
        get() = FlurryAnalyticsProxy::class.java.name

    /**
     * The API key is carried in options.eventName. When it is null or empty, init returns early
     * and enabled stays false, so every log and begin call below does nothing.
     */
    override fun init(appContext: Context) {
        val apikey = options.eventName
        if (apikey.isNullOrEmpty()) return
        // Sessions continue if the app returns within 10000 ms, and background sessions count in
        // metrics. The listener only logs session starts, and only in debug mode.
        val builder = FlurryAgent.Builder().withLogEnabled(options.debug)
            .withCaptureUncaughtExceptions(true)
            .withContinueSessionMillis(10000)
            .withIncludeBackgroundSessionsInMetrics(true)
            .withLogLevel(Log.VERBOSE)
            .withListener(object : FlurryAgentListener {
                override fun onSessionStarted() {
                    if (options.debug) Logger.log(getTag(), "onSessionStarted")
                }
            })
        // With a child push config, the push proxy is registered with PushManager before the agent
        // is built. Its marketing module is added to the builder only if it is a FlurryModule.
        options.child?.let {
            val pushProxy = FlurryPushProxy(it)
            PushManager.register(appContext, pushProxy)
            val module = pushProxy.getMarketingModule()
            if (module is FlurryModule) builder.withModule(module)
        }
        builder.build(appContext, apikey)
        // Set last, so an exception from build leaves the proxy disabled.
        enabled = true
    }

    override fun logEvent(event: String?) {
        if (!enabled) return
        if (event != null) {
            if (options.debug) Logger.log(TAG, event)
            FlurryAgent.logEvent(event)
        }
    }

    override fun logEvent(event: String?, params: Map<String, String>) {
        if (!enabled) return
        if (event != null) {
            if (options.debug) {
                // The debug text lists each pair followed by a comma. For example, event "buy"
                // with {id=7} logs "buy[id=7,]".
                val buffer = StringBuffer()
                params.forEach {
                    val key = it.key
                    val value = it.value
                    buffer.append(key).append("=").append(value).append(",")
                }
                Logger.log(TAG, "$event[$buffer]")
            }
            FlurryAgent.logEvent(event, params)
        }
    }

    override fun beginEvent(event: String?) {
        if (!enabled) return
        if (event != null) {
            if (options.debug) Logger.log(TAG, "$event [start]")
            FlurryAgent.logEvent(event, true)
        }
    }

    override fun beginEvent(event: String?, parameters: Map<String, String>) {
        if (!enabled) return
        if (event != null) {
            if (options.debug) {
                val buffer = StringBuffer()
                parameters.forEach {
                    val key = it.key
                    val value = it.value
                    buffer.append(key).append("=").append(value).append(",")
                }
                Logger.log(TAG, "$event[start] [$buffer]")
            }
            FlurryAgent.logEvent(event, parameters, true)
        }
    }
}

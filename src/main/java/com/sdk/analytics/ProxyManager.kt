/*
 * Routes analytics events from app code to registered vendor proxies. register initializes each
 * proxy with the application context and stores it by name. It adds the proxy to the shared group
 * only when its options have tracking set. The logEvent and beginEvent entry points may write a
 * debug line, then forward through the group to every tracking proxy in the order they were added.
 * EventBuilder collects attributes and sends them through those same entry points, while Proxy is
 * the base each vendor extends.
 */
package com.sdk.analytics

import android.content.Context
import com.android.absbase.helper.log.Logger
import com.app.push.PushManager

object ProxyManager {
    var debugEnabled = false
    /**
     * Keyed by proxy name, so registering another proxy with the same name replaces this entry; an
     * earlier tracking proxy stays in the group either way.
     */
    private val proxies: MutableMap<String, Proxy> = mutableMapOf()
    /**
     * Gets debugEnabled's value once, when ProxyManager is first initialized, so later assignments
     * to debugEnabled affect only the manager's own debug lines.
     */
    private val groupProxy: GroupProxy = GroupProxy(debugEnabled)
    private val TAG = ProxyManager::class.java.name

    // Forwards every call to each proxy added with addProxy
    class GroupProxy(debug: Boolean) : Proxy(Proxy.Options(debug)) {
        private val proxies: MutableList<Proxy> = mutableListOf()

        fun addProxy(proxy: Proxy) {
            // contains uses equality, so a proxy registered twice is stored once and receives each
            // event once.
            if (!proxies.contains(proxy)) proxies.add(proxy)
        }

        override val name: String
            get() = "proxy_group"

        override fun init(appContext: Context) {
            proxies.forEach { it.init(appContext) }
        }

        override fun logEvent(event: String?) {
            proxies.forEach { it.logEvent(event) }
        }

        override fun logEvent(event: String?, attributes: Map<String, String>) {
            proxies.forEach { it.logEvent(event, attributes) }
        }

        override fun beginEvent(event: String?) {
            proxies.forEach { it.beginEvent(event) }
        }

        override fun beginEvent(event: String?, attributes: Map<String, String>) {
            proxies.forEach { it.beginEvent(event, attributes) }
        }

    }

    @JvmStatic
    fun register(context: Context, proxy: Proxy): ProxyManager {
        val proxyName = proxy.name
        val tracking = proxy.options.tracking
        // init runs before the tracking check, so a proxy with tracking off is still initialized
        // but never receives events.
        proxy.init(context.applicationContext)
        if (tracking) groupProxy.addProxy(proxy)
        proxies[proxyName] = proxy
        return this
    }

    fun logEvent(event: String?) {
        if (debugEnabled) Logger.d(TAG, event)
        groupProxy.logEvent(event)
    }

    fun logEvent(event: String?, attributes: Map<String, String>) {
        if (debugEnabled) {
            // Builds key=value pairs each followed by a comma; for example, event "open" with
            // {a=1, b=2} logs "open[a=1,b=2,]", and an empty map logs "open[]".
            val sb = StringBuffer()
            for ((k, v) in attributes) {
                sb.append(k)
                    .append("=")
                    .append(v)
                    .append(',')
            }
            Logger.d(TAG, "$event[$sb]")
        }
        groupProxy.logEvent(event, attributes)
    }

    fun beginEvent(event: String?) {
        if (debugEnabled) Logger.d(TAG, "$event [start]")
        groupProxy.beginEvent(event)
    }

    fun beginEvent(event: String?, attributes: Map<String, String>) {
        if (debugEnabled) {
            val sb = StringBuffer()
            for ((k, v) in attributes) {
                sb.append(k)
                    .append("=")
                    .append(v)
                    .append(',')
            }
            // Same pair format as logEvent, with "[start]" after the name; for example,
            // "open[start] [a=1,]".
            Logger.d(TAG, "$event[start] [$sb]")
        }
        groupProxy.beginEvent(event, attributes)
    }

    class EventBuilder(private val context: Context, private val eventName: String) {
        /**
         * Stays null until the first addAttribute, so sending without attributes picks the
         * attribute-less overloads.
         */
        private var attributes: MutableMap<String, String>? = null

        fun addAttribute(key: String, value: String): EventBuilder {
            // A HashMap does not keep insertion order, and adding a key again overwrites its
            // earlier value.
            val attrs = attributes ?: HashMap()
            attributes = attrs
            attrs[key] = value
            return this
        }

        /**
         * Calls the manager's own entry points, so builder events pass through the debug logging
         * and the group like direct calls.
         */
        private fun dispatch(isBeginEvent: Boolean) {
            val attrs = attributes
            if (isBeginEvent) {
                if (attrs == null) {
                    beginEvent(eventName)
                } else {
                    beginEvent(eventName, attrs)
                }
            } else {
                if (attrs == null) {
                    logEvent(eventName)
                } else {
                    logEvent(eventName, attrs)
                }
            }
        }

        fun send() = dispatch(false)

    }

    abstract class Proxy(val options: Options) {
        abstract fun init(context: Context)

        open fun logEvent(event: String?) {
        }

        open fun logEvent(event: String?, attributes: Map<String, String>) {
        }

        open fun beginEvent(event: String?) {
        }

        open fun beginEvent(event: String?, attributes: Map<String, String>) {
        }

        abstract val name: String
        /**
         * False until a subclass sets it, since only subclasses can write it; the vendor proxies
         * use it to ignore events before init.
         */
        var enabled: Boolean = false
            protected set

        open class Options(val debug: Boolean = false) {
            /**
             * Defaults to false, so tracking must be set before register for the proxy to receive
             * events.
             */
            var tracking: Boolean = false
            var eventName: String? = null
            var child: PushManager.PushProxy.ProxyOptions? = null
        }
    }
}

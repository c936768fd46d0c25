/*
 * Defines the per-ad contract and the per-network factory contract. A request holds ConfigHost
 * ads, sorts them by type and starts each with setName. A Provider reports which type ids it
 * serves for a display mode and builds a loader for a type with createSession. NoAdProvider fills
 * the Provider slot for a network that has no ad types.
 */
package com.Z.core.config.view

import android.app.Activity
import android.content.Context

/**
 * One ad of one network type (BaseAdLoader): [type] is its type id (e.g. 10 the Facebook banner),
 * setName(unitId) starts its load for the network's unit id.
 */
interface ConfigHost {
    val type: Int

    fun setName(unitId: String)

    /**
     * A network: makes the loaders of its type ids (getSizes by mode: 1 banner, 2 native, 3 banner/
     * native/rectangle mix, 4 interstitial, 5 rewarded, 6 all). [key] ("a1", "a2"...) names the
     * network's app id, which getName/setName hold.
     */
    interface Provider {
        val key: String

        fun getName(): String?

        fun setName(name: String?)

        fun canShow(activity: Activity?): Boolean

        fun getListener(): AdOptions?

        fun reset()

        fun getSizes(mode: Int): Array<Int>?

        fun createSession(type: Int, context: Context, options: AdOptions?): BaseAdLoader?
    }

    /**
     * A network the app has no ad of its own from: it registers no ad type and makes no loader;
     * it only holds its app id under [key].
     */
    class NoAdProvider(override val key: String) : Provider {
        private var name: String? = null

        override fun getName() = name

        override fun setName(name: String?) {
            this.name = name
        }

        /**
         * Never claims an activity, so no activity counts as this network's ad screen.
         */
        override fun canShow(activity: Activity?) = false

        override fun getListener(): AdOptions? = null

        override fun reset() {}

        /**
         * Null for every mode, so no type id of this network is ever requested.
         */
        override fun getSizes(mode: Int): Array<Int>? = null

        override fun createSession(type: Int, context: Context, options: AdOptions?): BaseAdLoader? = null
    }
}

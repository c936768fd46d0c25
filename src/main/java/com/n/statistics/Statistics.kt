/*
 * Public entry point that forwards logging, debug mode, setup and event tracking to the logger and
 * StatsManager. init must run before track. The nested listener receives SDK result events and can
 * supply the advertising id.
 */
package com.n.statistics

import android.content.Context
import com.n.statistics.internal.StatsManager
import com.sdk.statistics.util.Logger

object Statistics {
    private val TAG = Statistics::class.java.name

    fun setLogEnabled(enabled: Boolean) {
        Logger.setEnabled(enabled)
    }

    fun setDebugMode(enabled: Boolean) {
        StatsManager.setDebugMode(enabled)
    }

    /**
     * @param shortName app简称, 作为上报数据的name字段
     * @param listener 外部提供的监听器
     */
    fun init(context: Context, shortName: String, listener: StatisticsListener?) {
        StatsManager.init(context, shortName, listener)
    }

    /**
     * Passing immediate as true uploads the event at once; otherwise it is stored and sent with
     * the next batch.
     */
    fun track(context: Context, eventId: Int, map: HashMap<String, Any?>,
              immediate: Boolean = false) {
        StatsManager.track(context, eventId, map, immediate)
    }

    interface StatisticsListener {
        fun onEvent(event: String, vararg properties: String)

        fun getAdvertisingId(context: Context): String?
    }
}

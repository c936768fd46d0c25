/*
 * Checks whether the device wall clock can be trusted. When the automatic-time setting is on, the
 * local clock is accepted and saved as a baseline. Otherwise a background task reads the Date
 * header from remote servers and stores it with the elapsed-realtime reading taken right after,
 * and later checks measure how far the wall clock has drifted from that baseline. start() resets
 * the shared state and runs the first check, and every system time-change broadcast reruns it;
 * each outcome is sent to EventReporter and stored in isAutoTimeEnabled.
 */
package com.Z.core

import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.android.absbase.AppContext
import com.android.absbase.receiver.TimeChangedReceiver
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.NetworkUtils
import com.android.absbase.utils.ScreenUtils
import com.calsario.EventReporter
import java.net.URL

object AutoTimeSync {
    @JvmStatic
    private val TAG = AutoTimeSync::class.java.simpleName
    @JvmStatic
    private var baseWallTime: Long = 0
    @JvmStatic
    private var baseElapsedTime: Long = 0
    @JvmStatic
    private var state = 0
    @JvmStatic
    private var receiver: TimeChangedReceiver? = null

    private val timeChangeListener = object : TimeChangedReceiver.TimeChangeListener {
        override fun onTimeChanged() {
            reconcileTime()
        }
    }

    /**
     * Decoded from Base64 once, when the object is initialized; NetTimeTask tries them in this
     * order.
     */
    private val serverUrls = arrayOf(
        "aHR0cHM6Ly93d3cuZ29vZ2xlLmNvbQ==",
        "aHR0cHM6Ly93d3cuZmFjZWJvb2suY29t",
        "aHR0cHM6Ly93d3cud2lraXBlZGlhLm9yZw=="
    )
        .map { Base64Util.decodeBase64(it) }
        .toTypedArray()


    @JvmStatic
    fun start() {
        state = 0
        baseWallTime = 0
        baseElapsedTime = 0

        // Registers the receiver only once, so repeated start() calls do not add duplicate
        // listeners.
        if (receiver == null) {
            receiver = TimeChangedReceiver()
            receiver!!.registerTimeChangeListener(timeChangeListener)
        }
        reconcileTime()
    }

    private fun isAutoTimeOn(): Boolean {
        // The setting is read from Settings.Global on API 17 and later; a value of 1 means
        // automatic time is on.
        val isAutoTimeOn = if (Build.VERSION.SDK_INT >= 17) {
            Settings.Global.getInt(AppContext.getAppContext().contentResolver, Settings.Global.AUTO_TIME, 0)
        } else {
            Settings.System.getInt(AppContext.getAppContext().contentResolver, Settings.System.AUTO_TIME, 0)
        } == 1
        if (isAutoTimeOn) {
            reportAutoTimeEnabled(true)
            isAutoTimeEnabled = true
            state = 3
            // Seeds the baseline from the local clock only if none exists, so a baseline taken
            // from the network is kept.
            if (baseWallTime == 0L || baseElapsedTime == 0L) {
                baseWallTime = System.currentTimeMillis()
                baseElapsedTime = SystemClock.elapsedRealtime()
            }
        } else {
            reportAutoTimeEnabled(false)
            isAutoTimeEnabled = false
        }
        return isAutoTimeEnabled
    }

    private fun reconcileTime() {
        if (!isAutoTimeOn()) {
            checkDrift()
        }
    }

    private fun checkDrift() {
        isAutoTimeEnabled = true

        if (state == 1) {
            return
        }

        if (baseWallTime == 0L || baseElapsedTime == 0L) {
            state = 1
            Dispatcher.schedule(NetTimeTask(2))
        } else {
            val curElapsed = SystemClock.elapsedRealtime()
            val curTime = System.currentTimeMillis()

            // This is the change in the wall-minus-elapsed offset, and elapsed realtime is not
            // moved by clock changes. Example: with a baseline of 1,000,000/500 and a current
            // reading of 1,010,000/10,500, the result is 0. If the clock is set one hour ahead,
            // curTime becomes 4,610,000 and the result is −3,600,000, which is beyond the
            // 30-minute limit.
            val diff = baseWallTime - baseElapsedTime - curTime + curElapsed
            if (Math.abs(diff) < 1800000L) {
                // System time is correct compared to the last sync
                reportAutoTimeChange(true, "save")
                isAutoTimeEnabled = true
            } else {
                // System time is off compared to the last sync
                reportAutoTimeChange(false, "save")
                isAutoTimeEnabled = false
            }
        }
    }

    private fun reportAutoTimeEnabled(enabled: Boolean) {
        EventReporter.logEventWithCategory(
            "as", "time_auto_1",
            *arrayOf(
                "auto", enabled.toString(),
                "country", enabled.toString() + "_" + ScreenUtils.getCountry(AppContext.getAppContext())
            )
        )
    }

    private fun reportAutoTimeChange(changed: Boolean, source: String) {
        EventReporter.logEventWithCategory(
            "as", "time_auto_2",
            *arrayOf(
                "auto", changed.toString() + "_" + source,
                "country", changed.toString() + "_" + ScreenUtils.getCountry(AppContext.getAppContext())
            )
        )
    }

    private class NetTimeTask constructor(mode: Int) : Dispatcher(mode) {

        override fun run() {
            val ERROR_ID = -10000L
            var time = ERROR_ID
            if (NetworkUtils.isNetworkConnected()) {
                for (urlStr in serverUrls) {
                    try {
                        val url = URL(urlStr)
                        val connection = url.openConnection()
                        connection.connectTimeout = 30000
                        connection.connect()
                        // URLConnection.date is the response Date header in milliseconds; elapsed
                        // time is read straight after, so both values describe the same instant.
                        time = connection.date
                        baseElapsedTime = SystemClock.elapsedRealtime()
                        break
                    } catch (e: Exception) {
                        continue
                    }
                }
            }
            if (time == ERROR_ID) {
                state = 2
                // Clearing the elapsed half drops the baseline, so the next drift check schedules
                // another fetch; state 2 does not block it.
                baseElapsedTime = 0
                reportAutoTimeChange(false, "netfail")
                isAutoTimeEnabled = true
            } else {
                val netTime = time
                val sign = if (netTime < 0) -1
                else if(netTime == 0L) 0 else 1
                val curTime = System.currentTimeMillis()
                baseWallTime = netTime

                // Uses the same 1,800,000 ms (30 minute) tolerance as the drift check.
                if (Math.abs(time - curTime) < 1800000L) {
                    // system time is correct compared to remote server
                    reportAutoTimeChange(true, "net")
                    isAutoTimeEnabled = true
                } else {
                    // system time is wrong compared to remote server
                    reportAutoTimeChange(false, "net")
                    isAutoTimeEnabled = false
                }

                state = 3
            }
        }
    }

    private var isAutoTimeEnabled = true
}

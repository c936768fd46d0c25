/*
 * Runs registered periodic tasks from an IntentService that is woken by a chain of one-shot
 * alarms. Each handled intent cancels the pending alarm and sets a new one at the shortest
 * listener interval, which is capped at five minutes. It then runs the tasks, but only if the
 * screen is on and enough time has passed since the last run time stored in Prefs.
 * SchelduleJobReceiver starts the service again on the alarm's action or on ACTION_USER_PRESENT,
 * which keeps the chain going.
 */
package com.android.absbase.service

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.Prefs
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job assignment service
 */
class JobAssignmentService : IntentService {

    constructor() : super(JobAssignmentService::class.java.simpleName) {

    }

    constructor(name: String) : super(name) {

    }

    override fun onHandleIntent(intent: Intent?) {
        cancelNextAlarm()
        scheduleNextAlarm()
        runAssignments()
    }

    companion object {
        private var lastRunKey = "LAST_ASSIGNMENT_RUN_TIME"
        private var actionName = "com.android.absbase.schedulejbo.action"
        private var jobScheduled = false
        /**
         * Copy-on-write list, so addListener can run while the loops below iterate without raising
         * concurrent modification errors.
         */
        private val listeners = CopyOnWriteArrayList<Task2>()

        fun startJobService(context: Context) {
            // jobScheduled is set even if startService throws, so later calls in the same process
            // do nothing.
            if (!jobScheduled) {
                val intent = Intent(context, JobAssignmentService::class.java)
                try {
                    context.startService(intent)
                } catch (e: Exception) {
                }
                jobScheduled = true
            }
        }

        fun addListener(t: Task2?) {
            // Ignores null tasks and tasks already registered, so each task is held once.
            if (t != null && !JobAssignmentService.listeners.contains(t))
                JobAssignmentService.listeners.add(t)
        }

        private fun scheduleNextAlarm() {
            val alarm = AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(actionName)
            // Uses the same action and request code 0 as cancelNextAlarm, so both build a matching
            // PendingIntent and the cancel removes the alarm set here.
            val pIntent = PendingIntent.getBroadcast(AppContext.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)

            try {
                // AlarmManager.RTC does not wake the device; the alarm is delivered once the
                // device is awake after the deadline.
                alarm.set(AlarmManager.RTC, System.currentTimeMillis() + computeMinInterval(), pIntent)
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }

        }

        private fun cancelNextAlarm() {
            val intent = Intent(actionName)
            val pIntent = PendingIntent.getBroadcast(AppContext.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val alarm = AppContext.getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            try {
                alarm.cancel(pIntent)
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }

        }

        private fun computeMinInterval(): Long {
            // Starts at five minutes, so listeners can only shorten the interval. For example,
            // tasks at 60000 and 600000 ms give 60000, and with no tasks the result is 300000.
            var l = 5 * 60 * 1000L
            for (asl in listeners) {
                val interval = asl.getIntervalMillis()
                if (interval < l)
                    l = interval
            }

            return l
        }
    }

    private var lastRunTime: Long
        get() = Prefs.defaultProxy.getLong2(lastRunKey, 0L)
        set(time) {
            Prefs.defaultProxy.putLong2(lastRunKey, time)
        }

    fun runAssignments() {
        val pm = AppContext.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        // With the screen off, this cancels the alarm that onHandleIntent has just scheduled,
        // halting the chain until ACTION_USER_PRESENT starts the service again.
        if (!pm.isScreenOn) {
            cancelNextAlarm()
            return
        }
        val lastTime = lastRunTime
        // Throttles runs. With a 300000 ms interval and a last run 120000 ms ago, nothing runs.
        // The stored default of 0 always passes.
        if (System.currentTimeMillis() - lastTime < computeMinInterval())
            return

        // The timestamp is saved before any task runs, so a task that throws still counts toward
        // the throttle.
        lastRunTime = System.currentTimeMillis()

        for (t in JobAssignmentService.listeners) {
            // Each task decides for itself whether this pass runs it.
            if (t.shouldRun()) {
                t.run()
            }
        }
    }

    /**
     * getIntervalMillis feeds both the alarm delay and the throttle, shouldRun gates each pass,
     * and run does the work on the service's worker thread.
     */
    interface Task2 {

        fun getIntervalMillis(): Long

        fun shouldRun(): Boolean

        fun run()
    }

    class SchelduleJobReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            // Both recognised actions start the same service, and other actions are ignored.
            // Exceptions from startService are caught so the broadcast does not crash the process.
            val jobIntent = Intent(context, JobAssignmentService::class.java)
            var throwable: Exception? = null
            if (action == Intent.ACTION_USER_PRESENT) {
                try {
                    context.startService(jobIntent)
                } catch (ex: Exception) {
                    throwable = ex
                }

            } else if (action == JobAssignmentService.actionName) {
                try {
                    context.startService(jobIntent)
                } catch (ex: Exception) {
                    throwable = ex
                }

            }
        }

    }
}

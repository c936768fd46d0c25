/*
 * Runs a self-renewing background job. scheduleJob registers a persisted job for this service and
 * stores an interval and an optional action name in its extras. When the job fires, onStartJob
 * sends that action to GeneralBroadcastReceiver and calls scheduleJob again with the same id,
 * interval and action. From Android N onward each job is one-shot (minimum latency), so the
 * reschedule in onStartJob is what keeps it recurring; below N the job is periodic and
 * rescheduling replaces it under the same id. In debuggable builds both paths log every pending
 * job.
 */
package com.galtevik.scanner.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.text.format.DateUtils
import com.android.absbase.AppContext
import com.android.absbase.utils.CodecUtils
import com.android.absbase.utils.DebugUtils
import com.mobfox.android.core.DLog
import com.galtevik.scanner.utils.LogUtils

class JobSchedulerService : JobService() {

    override fun onStartJob(p: JobParameters?): Boolean {
        val now = System.currentTimeMillis()
        DLog.e(TAG, "run job: ${CodecUtils.formatDate(now)}")
        if (DebugUtils.isDebuggable()) {
            val jobScheduler = AppContext.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val list = jobScheduler.allPendingJobs
            DLog.e(TAG, "allPendingJobs: ${list.size}")
            list.forEach {
                DLog.e(TAG, "id:${it.id} service: ${it.service}")
            }
        }
        if (p != null) {
            val extra = p.extras
            val enterName = extra.getString("jss_ekcn_dkefk")
            // Falls back to four hours when the key is absent; scheduleJob always writes it, so
            // jobs it creates keep their own interval.
            val interval = extra.getLong("jss_eki_asdfe", DateUtils.HOUR_IN_MILLIS * 4)
            if (enterName != null) {
                GeneralBroadcastReceiver.sendReceiverBroadcast(this, enterName, "jobScheduler")
            }
            scheduleJob(p.jobId, interval, enterName)
        }
        // False tells the system the work finished synchronously, so jobFinished never has to be
        // called.
        return false
    }

    override fun onStopJob(p: JobParameters?): Boolean {
        // False means the system does not retry an interrupted run; the next run exists only if
        // onStartJob already rescheduled it.
        return false
    }

    companion object {

        private val TAG = LogUtils.buildTag(JobSchedulerService::class.java)

        fun scheduleJob(id: Int, interval: Long, enterName: String?) {
            val context = AppContext.appContext
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (DebugUtils.isDebuggable()) {
                val list = jobScheduler.allPendingJobs
                DLog.e(TAG, "allPendingJobs: ${list.size}")
                list.forEach {
                    DLog.e(TAG, "id:${it.id} service: ${it.service}")
                }
            }
            val builder = JobInfo.Builder(id,
                    ComponentName(context.packageName, JobSchedulerService::class.java.name))
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setPeriodic(interval)
            } else {
                builder.setMinimumLatency(interval)
            }
            // Persisting keeps the job across reboots; the platform throws for persisted jobs
            // unless the app holds RECEIVE_BOOT_COMPLETED, and the catch below swallows that.
            builder.setPersisted(true)
            val bundle = PersistableBundle()
            bundle.putLong("jss_eki_asdfe", interval)
            if (enterName != null) {
                bundle.putString("jss_ekcn_dkefk", enterName)
            }
            builder.setExtras(bundle)
            val info = builder.build()
            // 执行任务
            var result = 0
            try {
                result = jobScheduler.schedule(info)
            } catch (t: Throwable) {
                // ignore
            }

            if (result != JobScheduler.RESULT_SUCCESS) {
                DLog.e(TAG, "run job error")
            }
        }

        fun cancelJob(id: Int?) {
            val jobScheduler = AppContext.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // 取消制定JobID的任务
            try {
                // A null id cancels every job this app has scheduled, not only those of this
                // service; any exception is swallowed.
                if (id != null)
                    jobScheduler.cancel(id)
                else
                    jobScheduler.cancelAll()
            } catch (t: Throwable) {
            }
        }
    }
}

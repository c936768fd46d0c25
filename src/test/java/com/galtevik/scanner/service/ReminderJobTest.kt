/*
 * Runs the reminder job that the Application schedules at startup and checks the notification it
 * posts. A launcher activity with a MAIN/LAUNCHER filter is registered first, because the
 * notification's tap intent must name that component. The pending job is then found by its service
 * class and run through a freshly set-up JobSchedulerService. Idling the main looper lets the post
 * finish before the notification is read.
 */
package com.galtevik.scanner.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.android.absbase.AppContext
import com.galtevik.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun scheduledJobPostsTheReminderThatOpensTheLauncher() {
        val launcher = ComponentName(app, "com.galtevik.scanner.ui.MainActivity")
        // Both the activity and its MAIN/LAUNCHER filter are needed for the launcher component to
        // be found.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The job the Application scheduled at start (through AppContext, which keeps the first
        // test's Application), run as the system runs it.
        val scheduler = AppContext.appContext.getSystemService(JobScheduler::class.java)
        // single() fails if no pending job, or more than one, targets JobSchedulerService.
        val job = scheduler.allPendingJobs.single { it.service.className == JobSchedulerService::class.java.name }
        val service = Robolectric.setupService(JobSchedulerService::class.java)
        // Only the job id and extras come from the scheduled job; the other constructor arguments
        // are null or false.
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0,
            false, false, false, null, null, null))
        shadowOf(Looper.getMainLooper()).idle()

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.local_notification_title), shadowOf(posted).contentTitle)
        val open = shadowOf(posted.contentIntent)
        assertEquals(launcher, open.savedIntent.component)
        // The content intent's flags must include FLAG_IMMUTABLE.
        assertTrue(open.flags and PendingIntent.FLAG_IMMUTABLE != 0)
    }
}

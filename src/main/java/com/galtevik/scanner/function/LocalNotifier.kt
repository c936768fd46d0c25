/*
 * Posts one fixed notification that opens the launcher activity, then logs an event carrying the
 * caller's entrance label. The notification id and the PendingIntent request code are both
 * constant. A new post therefore replaces the previous notification, and FLAG_UPDATE_CURRENT
 * refreshes the existing PendingIntent instead of making a second one.
 */
package com.galtevik.scanner.function

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.calsario.EventReporter
import com.galtevik.scanner.R

/**
 * The local reminder that the background job (JobSchedulerService -> GeneralBroadcastReceiver)
 * posts: it opens the app's launcher screen. Nothing is posted while the user has notifications
 * off or the app has no launcher screen.
 */
object LocalNotifier {
    private const val CHANNEL_ID = "local_reminder"
    private const val NOTIFICATION_ID = 1000

    @JvmStatic
    fun checkAndShow(context: Context, entrance: String) {
        val manager = NotificationManagerCompat.from(context)
        // Returns early, without logging, when the user has blocked the app's notifications.
        if (!manager.areNotificationsEnabled()) return
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // Channels exist only from Android 8.0. Creating one again with the same id only updates
        // its name, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.local_notification_channel)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // FLAG_IMMUTABLE is required when targeting Android 12 or later, and it stops the receiver
        // from filling in or changing the launch intent.
        val contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.logo)
            .setContentTitle(context.getString(R.string.local_notification_title))
            .setContentText(context.getString(R.string.local_notification_text))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // The same id each time, so a reminder not yet dismissed is replaced instead of stacked.
        manager.notify(NOTIFICATION_ID, notification)
        EventReporter.logEvent("local_notification", "enter", entrance)
    }
}

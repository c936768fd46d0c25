/*
 * Base for services that, on Android O and newer, move themselves into the foreground each time a
 * start command arrives. Subclasses supply the notification channel and the notification id.
 * startForegroundNotification creates that channel and passes a bare notification built on it to
 * startForeground. getNotificationChannelImpl is a helper that builds such a channel with default
 * name and importance.
 */
package com.android.absbase.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import com.android.absbase.AppContext

/**
 * Base Service
 */
@Suppress("unused")
abstract class BaseService : Service() {

    abstract fun getNotificationChannel(): NotificationChannel
    abstract fun getNotificationId(): Int

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification channels and the Notification.Builder constructor that takes a channel id
        // exist only from API 26, so older versions skip the foreground step. Any exception from
        // that step is printed, and the start command still proceeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForegroundNotification()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected fun startForegroundNotification() {
        var context: Context
        // Falls back to the service itself if looking up the application context throws.
        context = try {
            AppContext.getAppContext()
        } catch (e: Exception) {
            this@BaseService
        }

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // If the system service is not a NotificationManager, the safe cast yields null and no
        // channel or foreground call happens.
        nm?.apply {
            val channel = getNotificationChannel()
            createNotificationChannel(channel)

            val notification = Notification.Builder(context, channel.id)
                    .build()
            startForeground(getNotificationId(), notification)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected fun getNotificationChannelImpl(channelId: String, channelName: String = channelId, importance: Int = NotificationManager.IMPORTANCE_LOW): NotificationChannel {
        return NotificationChannel(channelId, channelName, importance)
    }

}

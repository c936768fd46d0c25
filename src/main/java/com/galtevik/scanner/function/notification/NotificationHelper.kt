/*
 * Posts a one-time notification when one of eight listed apps is installed.
 * registerInstallReceiver must run first: it registers an InstalledReceiver for package-added
 * broadcasts, subscribes this object as its listener, creates the notification channel on Android
 * O and later, and creates the main-thread handler. onPackageAdded then schedules
 * postSocialNotification on that handler after a delay. That method maps the package to a display
 * name, id and Prefs flag, and posts a notification that opens MainActivity unless the flag is
 * already set. showShareFragment only forwards to ShareQRCodeFragment.
 */
package com.galtevik.scanner.function.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentManager
import com.android.absbase.AppContext
import com.android.absbase.receiver.InstalledReceiver
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.Prefs
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.MainActivity
import com.galtevik.scanner.ui.ShareQRCodeFragment

object NotificationHelper : InstalledReceiver.InstallListener {
    /**
     * Used both for the channel created in registerInstallReceiver and for every notification
     * builder, so the two must match for posts to use that channel.
     */
    private val channelId = DimenUtils.getString(R.string.scene_edit_hint_channel_id)
    private val channelName = DimenUtils.getString(R.string.notification_channel_name_social)
    /**
     * Null until registerInstallReceiver runs; onPackageAdded calls it with ?., so nothing is
     * scheduled before then.
     */
    private var mainHandler: Handler? = null

    fun registerInstallReceiver(context: Context) {
        val installedReceiver = InstalledReceiver()
        val installedFilter = IntentFilter()
        installedFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        installedFilter.addDataScheme("package")
        context.registerReceiver(installedReceiver, installedFilter)
        InstalledReceiver.addInstallListener(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        // Main looper, so delayed posts run on the UI thread whichever thread delivers the
        // install.
        mainHandler = Handler(Looper.getMainLooper())
    }

    fun showShareFragment(fragmentManager: FragmentManager, tag: String, tab: Int) {
        ShareQRCodeFragment.showShareItem(fragmentManager, tab, tag)
    }

    private fun postSocialNotification(context: Context, packageName: String) {
        val isNotificationCreated: Boolean
        val title: String
        val massage: String
        val notificationId: Int
        // Each known package gets a fixed id from 11 to 18, used as the notification id, the
        // PendingIntent request code and the suffix of its first_create_<id> flag; e.g.
        // com.whatsapp maps to 13 and first_create_13.
        when (packageName) {
            "com.google.android.youtube" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_14", false)
                title = context.getString(R.string.notification_social_title, "Youtube")
                massage =  context.getString(R.string.notification_social_content_message, "Youtube")
                notificationId = 14
            }
            "com.viber.voip" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_17", false)
                title = context.getString(R.string.notification_social_title, "Viber")
                massage =  context.getString(R.string.notification_social_content_message, "Viber")
                notificationId = 17
            }
            "com.twitter.android" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_15", false)
                title = context.getString(R.string.notification_social_title, "Twitter")
                massage =  context.getString(R.string.notification_social_content_message, "Twitter")
                notificationId = 15
            }
            "com.spotify.music" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_16", false)
                title = context.getString(R.string.notification_social_title, "Spotify")
                massage =  context.getString(R.string.notification_social_content_message, "Spotify")
                notificationId = 16
            }
            "com.facebook.katana" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_12", false)
                title = context.getString(R.string.notification_social_title, "Facebook")
                massage =  context.getString(R.string.notification_social_content_message, "Facebook")
                notificationId = 12
            }
            "com.whatsapp" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_13", false)
                title = context.getString(R.string.notification_social_title, "Whatsapp")
                massage =  context.getString(R.string.notification_social_content_message, "Whatsapp")
                notificationId = 13
            }
            "com.paypal.android.p2pmobile" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_18", false)
                title = context.getString(R.string.notification_social_title, "PayPal")
                massage =  context.getString(R.string.notification_social_content_message, "PayPal")
                notificationId = 18
            }
            "com.instagram.android" -> {
                isNotificationCreated = Prefs.getPrefs().getBoolean("first_create_11", false)
                title = context.getString(R.string.notification_social_title, "Instagram")
                massage =  context.getString(R.string.notification_social_content_message, "Instagram")
                notificationId = 11
            }
            else -> {
                // Any other package returns before reading Prefs or posting anything.
                return
            }
        }
        if (!isNotificationCreated) {
                val builder = NotificationCompat.Builder(context, channelId)
                builder.setContentTitle(title)
                builder.setContentText(massage)
                builder.setSmallIcon(R.mipmap.logo)
                // -1 is the all-defaults value, turning on default sound, vibration and lights.
                builder.setDefaults(-1)
                builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.logo))
                val intent = Intent(context, MainActivity::class.java)
                // Extras tell MainActivity that it was opened from this notification and which
                // one.
                intent.putExtra("skjleoinslkdk", true)
                intent.putExtra("lksjdoti", notificationId)
                // The per-id request code keeps each app's PendingIntent separate;
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code,
                // and FLAG_IMMUTABLE keeps it from being altered by the sender.
                builder.setContentIntent(
                    PendingIntent.getActivity(
                        context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                val notification = builder.build()
                val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                // Each package always uses the same id; its flag is set once posted, so a later
                // install or update of that app posts nothing more.
                notificationManager.notify(notificationId, notification)
                Prefs.getPrefs().putBoolean("first_create_$notificationId", true)
        }
    }

    override fun onPackageAdded(packageName: String) {
        // The try covers only scheduling; exceptions inside the delayed postSocialNotification
        // happen later and are not caught here.
        try {
            if (TextUtils.isEmpty(packageName)) return
            // Five seconds (5,000 ms) in debuggable builds, five minutes (300,000 ms) otherwise.
            val delayTime =
                if (DebugUtils.isDebuggable()) (5 * 1000).toLong() else (5 * 60 * 1000).toLong()
            // The runnable uses the application context, which stays valid through the delay.
            mainHandler?.postDelayed({
                postSocialNotification(
                    AppContext.getAppContext(),
                    packageName
                )
            }, delayTime)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removals are ignored, so uninstalling an app does not clear its first_create flag.
     */
    override fun onPackageRemoved(packageName: String) {}
}

/*
 * Bridges Flurry's marketing push messaging to the app's PushManager. attach initialises Firebase,
 * logs the token when logging is on and schedules an advertising-id lookup. attachListener stores
 * the PushListener that later decides how each Flurry notification is handled. getMarketingModule
 * lazily builds one FlurryMarketingModule, in auto or manual integration mode, using the channel
 * id, icon and accent colour from the private getters. MessagingListener turns each FlurryMessage
 * into a PushMessage, hands it to the stored listener and reports the notification back to
 * FlurryMessaging.
 */
package com.app.tracking

import android.content.Context
import android.os.Build
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.Dispatcher
import com.app.push.PushManager
import com.app.push.PushManager.PushListener
import com.app.push.PushManager.PushMessage
import com.flurry.android.marketing.FlurryMarketingModule
import com.flurry.android.marketing.FlurryMarketingOptions
import com.flurry.android.marketing.messaging.FlurryMessaging
import com.flurry.android.marketing.messaging.FlurryMessagingListener
import com.flurry.android.marketing.messaging.notification.FlurryMessage
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException

class FlurryPushProxy(options: PushManager.PushProxy.ProxyOptions) :
    PushManager.PushProxy(options) {

    companion object {
        private val TAG = FlurryPushProxy::class.java.name
        fun getTag() = TAG
        private const val EMPTY_PREFIX = ""
        private const val EMPTY_SUFFIX = ""
        private const val EMPTY_DEFAULT = ""

        /**
         * Blocks on Google Play services to read the advertising id. Returns null when the info is
         * null or when any exception is thrown, after printing its stack trace.
         */
        fun fetchAdvertisingId(context: Context): String? {
            try {
                val infoClient = AdvertisingIdClient.getAdvertisingIdInfo(context)
                return infoClient?.id
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    inner class MessagingListener(private val context: Context) : FlurryMessagingListener {

        /**
         * Title and body are put first. appData entries are then added, but only when the map is
         * non-null and non-empty.
         */
        private fun FlurryMessage.toPushMessage(): PushMessage {
            val message = PushMessage.create()
            message.putPairs(
                PushMessage.MessageKeys.values.title, this.title,
                PushMessage.MessageKeys.values.body, this.body
            )
            this.appData.let {
                if (null != it && it.size > 0) {
                    message.putAll(it)
                }
            }
            return message
        }

        override fun onNotificationReceived(message: FlurryMessage?): Boolean {
            return message?.run {
                if (loggingEnabled) Logger.log(getTag(), "notify: " + this.toString())
                val pushMessage = this.toPushMessage()
                val result = listener?.onMessage(pushMessage)
                // A missing listener (null result) or any non-zero return lets Flurry log the
                // receipt and returns true. A listener returning 0 makes this return false, and
                // nothing is logged to Flurry. A null message also returns false.
                if (result == null || 0 != result) {
                    FlurryMessaging.logNotificationReceived(message)
                    true
                } else false
            } ?: false
        }

        override fun onNotificationClicked(message: FlurryMessage?): Boolean {
            return message?.run {
                if (loggingEnabled) Logger.log(getTag(), "notify clicked: " + this.toString())
                val pushMessage = this.toPushMessage()
                val result = listener?.onSkip(pushMessage)
                // Same rule as for received messages, but decided by onSkip. For example, a result
                // of 1 logs the click and returns true.
                if (result == null || 0 != result) {
                    FlurryMessaging.logNotificationClicked(message)
                    true
                } else false
            } ?: false
        }

        override fun onNotificationCancelled(message: FlurryMessage?) {
            message?.run {
                if (loggingEnabled) Logger.log(getTag(), "notify cancelled: " + this.toString())
                val pushMessage = this.toPushMessage()
                // Cancellation is reported to Flurry whatever onNotify does with the message.
                listener?.onNotify(pushMessage)
                FlurryMessaging.logNotificationCancelled(message)
            }
        }

        override fun onTokenRefresh(refreshedToken: String) {
            if (loggingEnabled) Logger.log(getTag(), "Token refreshed: $refreshedToken")
        }

        override fun onNonFlurryNotificationReceived(nonFlurryMessage: Any) {
            // Only Firebase RemoteMessage instances are logged, and they are logged even when
            // loggingEnabled is false.
            if (nonFlurryMessage is RemoteMessage) {
                Logger.log(
                    getTag(),
                    "A non - flurry message was received from firebase." + nonFlurryMessage.toString()
                )
            }
        }
    }

    private var manualIntegration = false

    private var marketingModule: FlurryMarketingModule? = null

    private var loggingEnabled = false

    /**
     * Synchronized, so concurrent callers share a single module. Once built, the module is cached
     * and returned on every later call, whatever manualIntegration holds then.
     */
    @Synchronized
    fun getMarketingModule(): FlurryMarketingModule {
        if (marketingModule == null) {
            marketingModule = if (manualIntegration) {
                createManualIntegrationModule()
            } else {
                createAutoIntegrationModule()
            }
        }
        return marketingModule!!
    }

    private fun getNotificationIcon(): Int {
        val context = AppContext.getAppContext()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            return context.applicationInfo.icon
        }
        return context.applicationInfo.icon
    }

    override fun proxyName(): String {
        return FlurryPushProxy::class.java.name
    }

    private fun createAutoIntegrationModule(): FlurryMarketingModule {
        val context = AppContext.getAppContext()

        // Only the auto-integration module carries MessagingListener, so notification callbacks
        // reach the PushListener only in this mode.
        val listener = MessagingListener(context)

        val options = FlurryMarketingOptions.Builder()
            .setupMessagingWithAutoIntegration()
            .withDefaultNotificationChannelId(getChannelId())
            .withDefaultNotificationIconResourceId(getNotificationIcon())
            .withDefaultNotificationIconAccentColor(getAccentColor())
            .withFlurryMessagingListener(listener)
            .build()
        return FlurryMarketingModule(options)
    }

    private fun createManualIntegrationModule(): FlurryMarketingModule {
        val instanceId = FirebaseInstanceId.getInstance()
        // The current Firebase token is read once here and passed to Flurry. The cached module
        // keeps this token even if it later changes.
        val token = instanceId.token
        val options = FlurryMarketingOptions.Builder().setupMessagingWithManualIntegration(token)
            .withDefaultNotificationChannelId(getChannelId())
            .withDefaultNotificationIconResourceId(getNotificationIcon())
            .withDefaultNotificationIconAccentColor(getAccentColor())
            .build()
        return FlurryMarketingModule(options)
    }

    override fun attach(context: Context) {
        // loggingEnabled follows options.immediate and gates the debug logging in this class,
        // including MessagingListener's callbacks.
        loggingEnabled = options.immediate
        if (AppContext.isGbCompatible) {
            try {
                // The default FirebaseApp is initialised before FirebaseInstanceId.getInstance,
                // which depends on it. Any failure is logged and does not stop the advertising-id
                // lookup below.
                FirebaseApp.initializeApp(context)
                val instanceId = FirebaseInstanceId.getInstance()
                val token = instanceId.token
                if (loggingEnabled) Logger.log(TAG, "token: ${token ?: "is null"}")
            } catch (e: Exception) {
                Logger.logError(e)
            }

            // fetchAdvertisingId blocks on Play services and runs here through
            // Dispatcher.runDelayed. Its result is only logged, not stored.
            Dispatcher.runDelayed(Runnable {
                val id = fetchAdvertisingId(context)
                if (loggingEnabled) Logger.log(getTag(), "AdvertisingId: ${id ?: ""}")
            }, 0, 2)
        }
    }

    /**
     * Stays null until attachListener is called. While it is null, MessagingListener treats every
     * received or clicked notification as handled and logs it to Flurry.
     */
    private var listener: PushListener? = null

    override fun attachListener(listener: PushListener) {
        this.listener = listener
    }

    private fun getChannelId(): String {
        return "pe"
    }

    private fun getAccentColor(): Int {
        return -0x10000
    }

}

/*
 * Tracks a subscription's free trial and, once the trial window has passed, checks whether it
 * turned into a paid purchase. trackPurchase stores the end time, sku, price and currency as one
 * underscore-joined preference string, broadcasts state 0 and arms an RTC_WAKEUP alarm at the end
 * time. That alarm, or a screen-on or user-present event while the screen listener is registered,
 * starts this service with the check action. The service connects a BillingManager, refreshes
 * purchases and passes them to applyPurchases. That call either re-arms the alarm if the end time
 * is still ahead, or broadcasts state 1 for a matching sku and clears the stored string.
 */
package com.android.billing.compat.internal

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.android.absbase.AppContext
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver
import com.android.absbase.service.BaseService
import com.android.absbase.utils.ServiceUtils
import com.android.absbase.utils.Prefs
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem
import java.util.concurrent.TimeUnit

internal class BillingService : BaseService() {

    /**
     * Derived from the class object's hash code, so it is stable within a process and doubles as
     * the notification id.
     */
    private val jobId: Int
        get() = BillingService::class.java.hashCode()

    override fun onCreate() {
        super.onCreate()
    }

    override fun getNotificationChannel(): NotificationChannel = getNotificationChannelImpl("channel_billing")

    override fun getNotificationId(): Int {
        return jobId
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private object NoOpPurchaseListener : BillingManager.PendingPurchaseListener {
        override fun onPending(purchaseItem: PurchaseItem, item: SkuDetailsItem?) = Unit
    }

    /**
     * The check runs only for intents carrying the check action; the base class result is returned
     * either way.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val superValue = super.onStartCommand(intent, flags, startId)
        if (intent?.action == "billing_check_purchase") {
            val manager = BillingManager()
            // One object serves both listener roles. onSuccess goes on to request purchases, which
            // arrive in onPurchasesLoaded. The other three callbacks each destroy the manager and
            // stop the service, so each check run ends there.
            val listener = object : BillingManager.PaymentResultListener, BillingManager.PurchaseQueryListener {
                override fun onSuccess() {
                    manager.refreshPurchases()
                }

                override fun onInitFailed(responseCode: Int) {
                    manager.destroy()
                    this@BillingService.stopSelf()
                }

                override fun onError(error: BillingError) {
                    manager.destroy()
                    this@BillingService.stopSelf()
                }

                override fun onQueryError(error: BillingError) {
                    manager.destroy()
                    this@BillingService.stopSelf()
                }

                override fun onPurchasesLoaded(responseCode: Int, purchases: List<PurchaseItem>) {
                    applyPurchases(purchases)
                    manager.destroy()
                    this@BillingService.stopSelf()
                }

            }
            manager.setPaymentListener(listener)
            manager.setPurchaseQueryListener(listener)
            // Pending purchases are ignored during this background check.
            manager.setPendingListener(NoOpPurchaseListener)
            manager.initializeChecked(this, false)
        }
        return superValue
    }

    companion object TrialManager {

        /**
         * Written by trackPurchase as endTime_skuId_price_currency. Once cleared, it splits into a
         * single element, which applyPurchases and scheduleAlarm both treat as nothing to do.
         */
        private var storedInfo: String
            get() {
                return Prefs.getPrefs().getString("cm_lbpsi_kdkefk", "") ?: ""
            }
            set(value) = Prefs.getPrefs().setString("cm_lbpsi_kdkefk", value)

        /**
         * Restarts the check when the user can see the device. A screen-on behind a locked
         * keyguard is skipped, and the later unlock arrives as onUserPresent.
         */
        private val SCREEN_LISTENER = object : ScreenStatusBroadcastReceiver.ScreenListener {

            override fun onScreenOff(context: Context, intent: Intent) {
                super.onScreenOff(context, intent)
            }

            override fun onScreenOn(context: Context, intent: Intent) {
                if (ScreenStatusBroadcastReceiver.isKeyguardLocked(context)) return
                startService(context)
            }

            override fun onUserPresent(context: Context, intent: Intent) {
                startService(context)
            }

            override fun onScreenEvent(context: Context, intent: Intent) {
                super.onScreenEvent(context, intent)
            }

        }

        val startTrialTag = "billing_start_trial"
        val paidTag = "billing_paid"

        private fun createServiceIntent(context: Context) =
            Intent(context, BillingService::class.java).setAction("billing_check_purchase")

        fun startService(context: Context) {
            ServiceUtils.startService(context, createServiceIntent(context))
        }

        /**
         * Example: with the stored value "5000_sub1_4.99_USD", at time 4000 the alarm is re-armed
         * for 5000 and nothing is cleared. At time 6000, a purchase with productId sub1 broadcasts
         * state 1 with price 4.99 and currency USD.
         */
        private fun applyPurchases(list: List<PurchaseItem>?) {
            val infoList = storedInfo.split("_")
            // Any stored value without exactly four parts is left untouched and nothing is
            // rescheduled.
            if (infoList.size != 4) return
            val endTime = (infoList.getOrNull(0) ?: return).toLongOrNull() ?: return
            val currentTime = System.currentTimeMillis()
            if (currentTime < endTime) {
                scheduleAlarm()
                return
            }
            val skuId = infoList.getOrNull(1) ?: return
            val price = (infoList.getOrNull(2) ?: return).toFloatOrNull() ?: return
            val code = infoList.getOrNull(3) ?: return
            // If no purchase matches the sku, nothing is broadcast, but the stored trial is still
            // cleared below.
            val purchaseItem = list?.firstOrNull { it.productId == skuId }
            if (purchaseItem != null) {
                val orderId = purchaseItem.orderId
                val context = AppContext.getContext()
                val originalJson = purchaseItem.originalJson
                val signature = purchaseItem.signature
                PurchaseNotifier.sendPurchaseState(context,
                    1, price, code, skuId,
                    orderId, originalJson, signature, null)
                BillingManager.logEvent(paidTag, "orderId", orderId, "sku", skuId, "skus", "$skuId:$code")
            }
            // Clearing ends tracking, so later alarms or screen events find nothing to apply.
            storedInfo = ""
            registerScreenListener()
            return
        }

        /**
         * Schedules the purchase check at [endTime], or at the stored end time when it is null.
         */
        private fun scheduleAlarm(endTime: Long? = null) {
            // With no argument, the end time comes from the stored string. An empty or unparsable
            // value returns before any alarm or listener is set.
            var time = endTime
            if (time == null) {
                storedInfo
                time = storedInfo.split("_").getOrNull(0)?.toLongOrNull() ?: return
            }
            val alarmTime = time
            val context = AppContext.getContext()
            val intent = createServiceIntent(context)
            // Failures to build or set the alarm are swallowed; the screen listener below is still
            // registered as a second trigger.
            try {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent, so a new
                // call replaces the earlier alarm rather than adding one.
                val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent)
            } catch (ignored: Exception) {
            }

            // Removing before adding keeps the listener registered once, however often this runs.
            ScreenStatusBroadcastReceiver.removeListener(SCREEN_LISTENER)
            ScreenStatusBroadcastReceiver.addListener(SCREEN_LISTENER)
        }

        private fun registerScreenListener() {
            ScreenStatusBroadcastReceiver.removeListener(SCREEN_LISTENER)
        }

        @JvmStatic
        fun trackPurchase(purchaseItem: PurchaseItem, item: SkuDetailsItem?) {
            val orderId = purchaseItem.orderId
            @Suppress("UNUSED_VARIABLE")
            val token = purchaseItem.purchaseToken
            // Without sku details there is no price or trial length, so nothing is recorded.
            if (item == null) return
            // For example, 4990000 micros becomes 4.99.
            val price = item.price_amount_micros / 1000000f
            val code = item.price_currency_code
            val skuId = item.productId
            val timeline = item.freeTrialPeriodTimeLine
            // For example, purchaseTime 1000 and a timeline of 2000 give 1000 + 2000 + 86400000 =
            // 86403000.
            val endTime = purchaseItem.purchaseTime + timeline + TimeUnit.DAYS.toMillis(1)
            val value = "${endTime}_${skuId}_${price}_${code}"
            BillingManager.logEvent(startTrialTag,
                "orderId", orderId ?: "unknown",
                "sku", skuId.toString(),
                "skus", "$skuId:$code")
            // Only a changed value is stored, broadcast and scheduled, so repeat reports of the
            // same trial do not resend state 0; the event is still logged each time.
            if (storedInfo != value) {
                storedInfo = value
                val context = AppContext.getContext()
                val originalJson = purchaseItem.originalJson
                val signature = purchaseItem.signature
                PurchaseNotifier.sendPurchaseState(context,
                    0, price, code,
                    skuId, orderId, originalJson, signature, null)
                scheduleAlarm(endTime)
            }
        }

        @JvmStatic
        @Suppress("unused")
        fun clearState() {

        }

        @Suppress("unused")
        val TAG = BillingService::class.java.name

        /**
         * Runs when the companion is first used, re-arming the alarm and screen listener for any
         * trial stored earlier.
         */
        init {
            scheduleAlarm()
        }

    }

}

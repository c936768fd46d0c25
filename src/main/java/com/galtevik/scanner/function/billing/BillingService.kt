/*
 * Runs a background purchase check. start sends an intent with the check action to this service,
 * and onStartCommand answers it by building a BillingHelper, attaching the listeners and calling
 * init. When setup succeeds, SetupListener asks the same helper for purchases. PurchaseCallback
 * then logs an analytics event, hands the items to PurchaseRepository and releases the helper.
 * Each listener holds the helper it was built with, so a whole check runs on one instance.
 */
package com.galtevik.scanner.function.billing

import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.calsario.EventReporter as Analytics
import com.android.absbase.AbsBase
import com.android.absbase.helper.log.LogHelper
import com.android.absbase.service.BaseService
import com.android.absbase.utils.ServiceUtils
import com.android.billing.compat.BillingHelper
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem

class BillingService : BaseService() {

  companion object {
    private var TAG: String = BillingService::class.java.name

    /**
     * The action set here must match the string onStartCommand compares against, or the check
     * never runs.
     */
    fun getCheckPurchaseIntent(context: Context): Intent {
      return Intent(context, BillingService::class.java).apply {
        this.action = "billing_check_purchase"
      }
    }

    fun start(context: Context) {
      ServiceUtils.startService(context, getCheckPurchaseIntent(context))
    }
  }

  private val serviceId = BillingService::class.java.hashCode()

  override fun onCreate() {
    super.onCreate()
  }

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Other intents, or a null intent, only reach super. Each matching intent creates a fresh
    // BillingHelper.
    if (intent?.action == "billing_check_purchase") {
      BillingHelper().apply {
        this.setSetupListener(SetupListener(this))
        this.setQueryPurchaseListener(PurchaseCallback(this))
        this.setPurchaseListener(PurchaseUpdateListener)
        this.init(this@BillingService, false, AbsBase.getConfig())
      }
    }
    return super.onStartCommand(intent, flags, startId)
  }

  override fun getNotificationChannel(): NotificationChannel? {
    return createNotificationChannel("channel_billing")
  }

  override fun getServiceId(): Int = serviceId

  override fun onDestroy() {
    super.onDestroy()
  }

  private class PurchaseCallback(val billing: BillingHelper) : BillingHelper.OnQueryPurchaseListener {

    override fun onQueryResult(code: Int, items: MutableList<PurchaseItem>?) {
      LogHelper.d(
          TAG,
          "purchaseCallBack"
      )
      // A positive code with a non-empty list logs "ok" with the first item's orderId. A null
      // list, an empty list or a code of zero or less logs "noOrder".
      if (code > 0 && items != null && items.isNotEmpty()) {
        Analytics.logEvent(
            "inapp_purchase_new",
            "query", "ok",
            "order", items[0].orderId
        )
      } else {
        Analytics.logEvent(
            "inapp_purchase_new",
            "query", "noOrder"
        )
      }
      // The repository gets the items in every result case, even null or empty, and only then is
      // the helper released.
      PurchaseRepository.updatePurchases(items)
      billing.release()
    }

    override fun onQueryError(error: BillingError?) {
      Analytics.logEvent(
          "inapp_purchase_new",
          "query", "error: ${error?.getMessage() ?: "null"}"
      )
      // On a query error the repository is left untouched and only the helper is released.
      billing.release()
    }
  }

  private class SetupListener(val billing: BillingHelper) : BillingHelper.OnSetupListener {
    override fun onSetupSuccess() {
      LogHelper.d(
          TAG,
          "onSetupSuccess"
      )
      // Purchases are queried only after setup succeeds, and the answer arrives in
      // PurchaseCallback.
      billing.queryPurchases()
    }

    override fun onSetupFailed(code: Int) {
    }

    override fun onError(error: BillingError?) {
    }
  }

  private object PurchaseUpdateListener : BillingHelper.OnPurchaseListener {
    override fun onPurchaseUpdated(purchaseItem: PurchaseItem, item: SkuDetailsItem?) {
    }
  }
}

/*
 * Provides an open billing facade whose methods all default to doing nothing or returning empty
 * values: an empty SKU list, null ids and details, and an empty price string. The companion's
 * getOrCreate chooses the implementation. When ScannerPrefs.isSbEnabled() is false and
 * BillingManager.isEnabled() is true, it returns the stored instance, creating and storing a
 * BillingController on first use. Otherwise it returns a plain BillingManager2.
 */
package com.galtevik.scanner.function.billing

import android.app.Activity
import android.content.Context
import com.android.billing.compat.BillingManager.PaymentResultListener
import com.android.billing.compat.BillingManager.PurchaseResultListener
import com.android.billing.compat.BillingManager.SkuDetailsListener
import com.android.billing.compat.bean.SkuDetailsItem
import com.galtevik.scanner.ScannerPrefs

open class BillingManager2 {
    open fun getSkuDetails(): List<SkuDetailsItem> {
        return mutableListOf()
    }

    open fun getAccountId(): String? {
        return null
    }

    open fun resolveChildId(childId: String): String? {
        return null
    }

    open fun getPrice(priceType: String, formatted: Boolean): String {
        return ""
    }

    open fun launchPurchase(activity: Activity, sku: String, scene: String) {}

    open fun init(context: Context) {}

    open fun initWithFlag(context: Context, force: Boolean) {}

    open fun addPurchaseListener(listener: PaymentResultListener) {}

    open fun addQueryListener(listener: PurchaseResultListener) {}

    open fun addQueryFinishedListener(onQueryFinishedListener: SkuDetailsListener) {}

    open fun refresh() {}

    open fun getSkuDetail(sku: String?): SkuDetailsItem? {
        return null
    }

    open fun destroy() {}

    companion object {
        /**
         * Written only by setInstance and by the enabled branch of getOrCreate; setInstance(null)
         * makes the next enabled getOrCreate build a new BillingController.
         */
        private var instance: BillingManager2? = null

        fun setInstance(billingManager: BillingManager2?) {
            instance = billingManager
        }

        fun getInstance(): BillingManager2? {
            return instance
        }

        fun getOrCreate(): BillingManager2 {
            return if (!ScannerPrefs.isSbEnabled() && BillingManager.isEnabled()) {
                getInstance() ?: BillingController().also { setInstance(it) }
            } else {
                // This stub is never stored, so each disabled call returns a new object and leaves
                // any cached controller in place.
                BillingManager2()
            }
        }
    }
}

/*
 * Keeps one compat billing engine at a time and relays its callbacks to the listener slots the
 * paywall fills. initWithFlag destroys any earlier engine, builds a new one and attaches its
 * payment, SKU-detail and purchase-query listeners before initializing it. Owned purchases go to
 * no listener but straight to PurchaseRepository. The payment listener's onSuccess and a
 * successful purchase both ask the engine for owned purchases again. After destroy, lookups return
 * empty results and a purchase is reported as cancelled.
 */
package com.galtevik.scanner.function.billing

import android.app.Activity
import android.content.Context
import com.android.billing.compat.BillingManager.PaymentResultListener
import com.android.billing.compat.BillingManager.PurchaseQueryListener
import com.android.billing.compat.BillingManager.PurchaseResultListener
import com.android.billing.compat.BillingManager.SkuDetailsListener
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.BillingManager as PlayBilling

/**
 * The app's billing (BillingManager2.getOrCreate) over the compat engine: connects, loads the
 * subscriptions' details, runs purchases and keeps PurchaseRepository up to date. Each kind of
 * listener has one slot, the paywall on screen.
 */
class BillingController : BillingManager2() {
    /**
     * The current engine, which is null before initWithFlag and after destroy.
     */
    private var billing: PlayBilling? = null
    /**
     * Each slot holds one listener, and a later add replaces the earlier one. addPurchaseListener
     * fills paymentListener, addQueryListener fills purchaseListener and addQueryFinishedListener
     * fills skuListener.
     */
    private var paymentListener: PaymentResultListener? = null
    private var purchaseListener: PurchaseResultListener? = null
    private var skuListener: SkuDetailsListener? = null

    override fun init(context: Context) = initWithFlag(context, true)

    override fun initWithFlag(context: Context, force: Boolean) {
        // Destroying the previous engine first keeps a repeated init from leaving two engines with
        // listeners attached.
        billing?.destroy()
        val manager = PlayBilling()
        billing = manager
        manager.setPaymentListener(object : PaymentResultListener {
            override fun onSuccess() {
                paymentListener?.onSuccess()
                // After a success, subscription details and owned purchases are queried again, and
                // their answers arrive through the two listeners below.
                manager.querySubscriptions()
                manager.refreshPurchases()
            }

            override fun onInitFailed(resultCode: Int) {
                paymentListener?.onInitFailed(resultCode)
            }

            override fun onError(error: BillingError) {
                paymentListener?.onError(error)
            }
        })
        manager.setSkuDetailsListener(object : SkuDetailsListener {
            override fun onSkuDetailsLoaded(type: String?, details: List<SkuDetailsItem>?) {
                skuListener?.onSkuDetailsLoaded(type, details)
            }

            override fun onError(error: BillingError) {
                skuListener?.onError(error)
            }

            override fun onNotConnected() {
                skuListener?.onNotConnected()
            }
        })
        manager.setPurchaseQueryListener(object : PurchaseQueryListener {
            override fun onPurchasesLoaded(count: Int, purchases: List<PurchaseItem>?) {
                // A negative count marks a failed query and passes null, which the repository
                // ignores. Otherwise a null list becomes empty, so a count of 0 with no list
                // clears every owned product.
                PurchaseRepository.updatePurchases(if (count < 0) null else purchases.orEmpty())
            }

            // Query errors are dropped, which leaves the last stored purchases in place.
            override fun onQueryError(error: BillingError) = Unit
        })
        manager.initializeChecked(context, force)
    }

    override fun addPurchaseListener(listener: PaymentResultListener) {
        paymentListener = listener
    }

    override fun addQueryListener(listener: PurchaseResultListener) {
        purchaseListener = listener
    }

    override fun addQueryFinishedListener(onQueryFinishedListener: SkuDetailsListener) {
        skuListener = onQueryFinishedListener
    }

    /** The result goes to the paywall after the owned purchases are queried again. */
    override fun launchPurchase(activity: Activity, sku: String, scene: String) {
        // Without an engine, the paywall is told the purchase was cancelled instead of being left
        // waiting.
        val manager = billing ?: return run { purchaseListener?.onCancelled() }
        manager.launchSubscription(activity, sku, object : PurchaseResultListener {
            override fun onPurchaseSuccess(purchases: List<PurchaseItem>?, payload: String?) {
                manager.refreshPurchases()
                purchaseListener?.onPurchaseSuccess(purchases, payload)
            }

            // Play's 1 is the user backing out of the purchase.
            override fun onPurchaseError(error: BillingError?, payload: String?) {
                // A null error has a null code, so it takes the onPurchaseError branch.
                if (error?.code == 1) purchaseListener?.onCancelled() else purchaseListener?.onPurchaseError(error, payload)
            }

            override fun onCancelled() {
                purchaseListener?.onCancelled()
            }
        }, scene)
    }

    override fun refresh() {
        billing?.refreshPurchases()
    }

    /**
     * Both lookups read the engine's cache. They give an empty list or null when there is no
     * engine or no SKU.
     */
    override fun getSkuDetails(): List<SkuDetailsItem> = billing?.cachedSkuDetails ?: emptyList()

    override fun getSkuDetail(sku: String?): SkuDetailsItem? = sku?.let { billing?.findSkuDetails(it) }

    override fun getPrice(priceType: String, formatted: Boolean) = if (formatted) priceType + "ly" else priceType

    override fun destroy() {
        billing?.destroy()
        // Clearing the field makes later calls skip the destroyed engine.
        billing = null
    }
}

/*
 * Reads the offered product from its intent and initializes a fresh BillingManager. Only after
 * initialization reports success does it launch the subscription flow for that product. Every
 * outcome finishes the activity: purchase success, purchase error, cancel, failed init and init
 * error. onDestroy then releases the manager.
 */
package com.android.billing.compat.notice

import android.app.Activity
import android.os.Bundle
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.notice.mode.DiscountProduct

/** Opened from a discount reminder: starts the purchase of the offered product, then closes. */
class NoticeActivity : Activity() {
    private var manager: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the product extra, the activity closes at once and no manager is created.
        val product = intent.getParcelableExtra<DiscountProduct>("key_ewers") ?: return finish()
        val billing = BillingManager().also { manager = it }
        val listener = object : BillingManager.PurchaseResultListener {
            override fun onPurchaseSuccess(purchases: List<PurchaseItem>?, payload: String?) = finish()
            override fun onPurchaseError(error: BillingError?, payload: String?) = finish()
            override fun onCancelled() = finish()
        }
        billing.setPaymentListener(object : BillingManager.PaymentResultListener {
            override fun onSuccess() = billing.launchSubscription(this@NoticeActivity, product.productId, listener, null)
            override fun onInitFailed(resultCode: Int) = finish()
            override fun onError(error: BillingError?) = finish()
        })
        // Initialization is started last, after both listeners are in place, so none of its
        // callbacks can be missed.
        billing.initializeChecked(this, true)
    }

    override fun onDestroy() {
        // Released before the superclass teardown. manager is still null when the activity closed
        // before making one.
        manager?.destroy()
        super.onDestroy()
    }
}

/*
 * Connects the view layout to the billing library and relays its results. connect shows the
 * loading view, registers a connection listener and the purchase listener queryListener, then
 * calls init. Only a successful connection registers skuQueryListener. When that listener loads
 * details, it filters the SKU list by style, hands the list to billView.setProductPrice and logs
 * it. Purchase outcomes go to the BillingView set through setCallback, and the price, child id,
 * details and account id lookups pass straight through to billingManager.
 */
package com.galtevik.scanner.function.billing

import android.app.Activity
import android.content.Context
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.ui.widget.LoadingView
import com.calsario.EventReporter

class BillingPresenterImpl(
    private val activity: Activity,
    private val billView: BillingBaseLayout,
    private val enter: String,
    private val loadingView: LoadingView?
) : BillingPresenter {

    /**
     * All listeners are added to this instance. In this file the simple name BillingManager means
     * the imported compat class, so the app's own BillingManager is written fully qualified below.
     */
    private val billingManager: BillingManager2 = BillingManager2.getOrCreate()

    /**
     * Stays null until setCallback is called; purchase results and dispatchResult have no effect
     * while it is null.
     */
    private var callback: BillingView? = null
    private var skuDetails: MutableList<SkuDetailsItem>? = null

    /**
     * The loading view shown here is hidden by an init failure, a connection error or any of the
     * three SKU query outcomes.
     */
    override fun connect(context: Context) {
        loadingView?.show()
        billingManager.addPurchaseListener(object : BillingManager.PaymentResultListener {
            override fun onInitFailed(retryNumber: Int) {
                loadingView?.hide()
            }

            override fun onError(error: BillingError) {
                loadingView?.hide()
            }

            override fun onSuccess() {
                // query the sku details once connected
                billingManager.addQueryFinishedListener(skuQueryListener)
            }
        })
        billingManager.addQueryListener(queryListener)
        billingManager.init(context)
    }

    /**
     * Logs billing_buy before launching the purchase flow and iab_gp_show after it, both tagged
     * with the current style, enter and the SKU id.
     */
    override fun purchaseSku(skuId: String, scene: String) {
        com.galtevik.scanner.function.billing.BillingManager.logEvent("billing_buy", "style",
                com.galtevik.scanner.function.billing.BillingManager.getStyle().toString(), "enter", enter,
                "sku", skuId, "scene", scene)
        billingManager.launchPurchase(activity, skuId, scene)
        EventReporter.logEvent("iab_gp_show", "click",
                com.galtevik.scanner.function.billing.BillingManager.getStyle().toString(),
                "enter", enter, "packetName", skuId,
                "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
    }

    override fun getSkuPrice(sku: String, needChild: Boolean): String {
        val price = billingManager.getPrice(sku, needChild)
        return price
    }

    override fun dispatchResult() {
        callback?.onDismiss()
    }

    override fun getProductId(): String? {
        val productId = billingManager.getAccountId()
        return productId
    }

    override fun findSkuDetails(sku: String): SkuDetailsItem? {
        val skuDetails = billingManager.getSkuDetail(sku)
        return skuDetails
    }

    override fun getChildSkuId(skuId: String): String? {
        val childSkuId = billingManager.resolveChildId(skuId)
        return childSkuId
    }

    override fun setCallback(callback: BillingView) {
        this.callback = callback
    }

    override fun release() {
    }


    private val queryListener = object : BillingManager.PurchaseResultListener {
        override fun onPurchaseSuccess(purchases: MutableList<PurchaseItem>?, accountId: String?) {
            // Only the first purchase is reported. A null or empty list (no purchase passed the
            // signature check) is no purchase.
            val first = purchases?.firstOrNull()
            // For example, purchases A and B give (true, A.productId), and a null list gives
            // (false, null).
            callback?.onPurchaseResult(first != null, first?.productId)
        }

        override fun onCancelled() {
            callback?.onPurchaseResult(false, null)
        }

        override fun onPurchaseError(error: BillingError?, accountId: String?) {

        }

    }

    private val skuQueryListener = object : BillingManager.SkuDetailsListener {
        override fun onNotConnected() {
            loadingView?.hide()
        }

        override fun onError(error: BillingError) {
            loadingView?.hide()
        }

        // Styles 1 to 4 keep only details with an empty introductoryPrice, and any other style
        // keeps all of them. Both branches read billingManager.getSkuDetails() rather than the
        // skuDetails argument, and the result is stored in the outer field and shown by billView.
        override fun onSkuDetailsLoaded(type: String?, skuDetails: List<SkuDetailsItem>?) {
            loadingView?.hide()
            this@BillingPresenterImpl.skuDetails = when (com.galtevik.scanner.function.billing.BillingManager.getStyle()) {
                1, 2, 3, 4 -> {
                    billingManager.getSkuDetails().filter { it.introductoryPrice.isEmpty() }.toMutableList()
                }
                else -> {
                    billingManager.getSkuDetails().toMutableList()
                }
            }

            billView.setProductPrice(this@BillingPresenterImpl.skuDetails)

            // Inside this listener, skuDetails names the callback argument, so the log covers the
            // unfiltered list. Each item adds four entries, so two items give eight. A null or
            // empty list logs error, nothing instead.
            val params = ArrayList<String>()
            skuDetails?.forEach {
                params.add(it.productId)
                params.add(it.price)
                params.add("price_currency_code")
                params.add(it.price_currency_code)
            }
            if (params.isEmpty()) {
                params.add("error")
                params.add("nothing")
            }
            EventReporter.logEvent("inapp_billing_d", *params.toTypedArray(),
                    "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
        }
    }


}

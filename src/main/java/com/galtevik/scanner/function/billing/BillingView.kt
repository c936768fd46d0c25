/*
 * Lets the presenter close the paywall or report a purchase outcome, and onDismiss closes the
 * paywall unless it is overridden.
 */
package com.galtevik.scanner.function.billing

/** The paywall screen as its presenter sees it (ui/BillingActivity). */
interface BillingView {
    fun onClose()

    /** success is false for a cancelled or refused purchase. */
    fun onPurchaseResult(success: Boolean, productSkuId: String?)

    fun onDismiss() = onClose()
}

/*
 * A plain serializable holder of one purchase's fields. Every string defaults to empty and every
 * number to 0, so only productId can be null.
 */
package com.android.billing.compat.bean

import java.io.Serializable

/** A purchase or purchase-history record as the app sees it. */
class PurchaseItem : Serializable {
    var productId: String? = null
    var orderId: String = ""
    var packageName: String = ""
    var purchaseTime: Long = 0L
    var purchaseToken: String = ""
    var purchaseState: Int = 0
    var developerPayload: String = ""
    var originalJson: String = ""
    var signature: String = ""
    var autoRenewing: Boolean = false
}

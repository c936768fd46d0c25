/*
 * Holds a lapsed subscription's product id and its state code.
 */
package com.android.billing.compat.bean

/** A subscription that was owned and is gone: state -1 still in its period, -2 past it. */
class ExpiryRecord {
    var productId: String? = null
    var state: Int = 0
}

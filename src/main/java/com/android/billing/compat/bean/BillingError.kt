/*
 * Pairs a billing response code with its message; toString shows both.
 */
package com.android.billing.compat.bean

/** A billing response code with its readable message. */
class BillingError(val code: Int, val message: String) {
    override fun toString() = "BillingError($code, $message)"
}

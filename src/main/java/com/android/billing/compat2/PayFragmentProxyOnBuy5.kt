/*
 * Declares a suspending function whose empty body does nothing when called.
 */
package com.android.billing.compat2

suspend fun payFragmentProxyOnBuy5() {
}

/*
 * Queries purchases again to refresh PayManager's cached map, ignoring the result.
 */
package com.android.billing.compat2

suspend fun payManagerQueryPurchases1() {
    PayManager.queryPurchasesSync()
}

// Stand-in for Google Play Billing's Kotlin extensions (billing-ktx): a plain stand-in for an
// outside service that can't be had here; they wrap the BillingClient stand-in's callbacks.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.queryPurchaseHistory(skuType: String): PurchaseHistoryResult =
    suspendCoroutine { c -> queryPurchaseHistoryAsync(skuType) { r, list -> c.resume(PurchaseHistoryResult(r, list)) } }

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCoroutine { c -> querySkuDetailsAsync(params) { r, list -> c.resume(SkuDetailsResult(r, list)) } }

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult {
    val result = queryPurchases(params.productType)
    return PurchasesResult(result.billingResult, result.purchasesList.orEmpty())
}

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCoroutine { c -> acknowledgePurchase(params) { r -> c.resume(r) } }

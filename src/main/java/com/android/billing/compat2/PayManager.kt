/*
 * Holds shared billing state: the first initialization connects the proxy if needed, then queries
 * purchases and caches them by product id, and later callers await that same job.
 */
package com.android.billing.compat2

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import unnamed.BillingSupport
import unnamed.Purchase

object PayManager {
    private val proxy = PayProxy()
    private val scope =
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var initJob: Deferred<Result<List<Purchase>>>? = null
    /**
     * Set only by queryPurchasesSync; reading it before then throws.
     */
    lateinit var purchases: Map<String, Purchase>  //key=productId
    val isSupported = BillingSupport.isAvailable()
    suspend fun queryPurchasesSync() = proxy.queryPurchases(2).apply {
        purchases = this.getOrNull()?.mapNotNull {
            // Purchases with a null or empty productId are dropped, and a failed query leaves an
            // empty map.
            it.productId.takeIf { it.isNullOrEmpty().not() }?.let { productType ->
                productType to it
            }
        }?.toMap() ?: HashMap()
    }  //会更新属性purchases
    /**
     * The job is cached even when it fails, so later calls return the same failure.
     */
    suspend fun initIfNeed() = if (initJob != null) initJob!!.await() else scope.async {
        // 未连接时先连接, 连接失败直接返回错误
        if (!proxy.client.connection.isReady) {
            val connectResult = proxy.connect()
            if (connectResult.isFailure) {
                return@async Result.failure(
                    connectResult.exceptionOrNull() ?: PayException(1000)
                )
            }
        }
        queryPurchasesSync()
    }.apply { initJob = this }.await()
}

/*
 * Turns callback-based billing calls into suspend functions returning Result, using a GooglePay
 * instance built from the application context. Query and connection methods hand a block to
 * waitForResult, which suspends until the block's callback reports; purchases go straight to
 * GooglePay.
 */
package com.android.billing.compat2

import com.android.billing.compat2.thirdpary.GooglePay
import kotlinx.coroutines.CompletableDeferred
import unnamed.AppHolder
import unnamed.BuyParams
import unnamed.ProductDetails
import unnamed.ProductQuery
import unnamed.ProxyBase
import unnamed.Purchase
import unnamed.QueryProductDetailsBlock
import unnamed.QueryPurchasesBlock
import unnamed.ResultCallback
import unnamed.StartConnectionBlock

class PayProxy : ProxyBase(0) {

    private val googlePay: GooglePay

    init {
        val context = AppHolder.app
        // Throws NullPointerException if AppHolder.app is unset, so the app must be registered
        // before construction.
        googlePay = GooglePay(context!!)
    }

    /**
     * 将回调式调用挂起, 直到回调给出结果
     */
    suspend fun <T> waitForResult(block: (callback: ResultCallback<T>) -> Unit): Result<T> {
        val deferred = CompletableDeferred<Result<T>>()
        block(object : ResultCallback<T> {
            override fun onResult(result: Result<T>) {
                // Only the first result counts; complete ignores any later callbacks.
                deferred.complete(result)
            }
        })
        // Suspends indefinitely if the block never invokes the callback.
        return deferred.await()
    }

    /**
     * 查询已购买项
     */
    suspend fun queryPurchases(chanel: Int): Result<List<Purchase>> =
        waitForResult(QueryPurchasesBlock(this, chanel))

    /**
     * 详细产品信息
     */
    suspend fun queryProductDetails(it: ProductQuery): Result<List<ProductDetails>> =
        waitForResult(QueryProductDetailsBlock(this, it))

    suspend fun startConnection(): Result<Unit> =
        waitForResult(StartConnectionBlock(this, 1))

    /**
     * 购买
     */
    suspend fun buyWaitResult(it: BuyParams) =
        googlePay.buyWaitResult(it)
}

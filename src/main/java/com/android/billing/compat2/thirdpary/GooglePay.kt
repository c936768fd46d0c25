/*
 * Wraps the Play Billing client so that queries and purchases come back as Kotlin Result values,
 * with every billing response code turned into a PayException by runWithRetry. Each query or
 * purchase connects first when the client is not ready: startConnection turns the
 * startBillingSetup callback into a suspend call. queryProductDetailsResult caches SkuDetails by
 * sku, and buyWaitResult needs that cache to launch the billing flow. buyWaitResult then waits for
 * onPurchasesUpdated to post the outcome through purchasesLiveData. Purchases that are purchased
 * but not yet acknowledged are acknowledged in the background on the shared IO scope, with up to
 * three delayed retries.
 */
package com.android.billing.compat2.thirdpary

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.android.billing.compat2.PayException
import com.android.billing.compat2.PayManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BasePay
import unnamed.BuyParams
import unnamed.CachedProduct
import unnamed.ComponentActivityLifecycleOwner
import unnamed.ProductDetailItem
import unnamed.ProductDetailsParams
import unnamed.ProductPurchase
import unnamed.ResultCallback
import kotlin.Result

class GooglePay(context: Context) : BasePay(), PurchasesUpdatedListener {

    /**
     * Holds the converted result of every onPurchasesUpdated call, successes and failures alike,
     * and buyWaitResult observes it to learn how its flow ended.
     */
    val purchasesLiveData = MutableLiveData<Result<List<ProductPurchase>>>()
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and all work
     * started here runs on the IO dispatcher.
     */
    val scope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    val productCache = HashMap<String, CachedProduct>()
    /**
     * Filled by queryProductDetailsResult and read by buyWaitResult, so a product must be queried
     * before it can be bought.
     */
    val skuDetailsMap = HashMap<String, SkuDetails>()
    val productDetailsMap = HashMap<String, ProductDetailItem>()
    /**
     * This class is the purchases listener, so every purchase update from the client goes to
     * onPurchasesUpdated.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    // Maps the billing response code to the matching PayException code.
    fun <T : Any?> runWithRetry(
        result: BillingResult,
        call: () -> T
    ): Result<T> {
        // Builds a failed Result that carries the given PayException code and the library's debug
        // message.
        val failure = { code: Int, billingResult: BillingResult ->
            Result.failure<T>(PayException(code, billingResult.debugMessage))
        }
        return when (result.responseCode) {
            -3 -> failure(1003, result)
            -2 -> failure(1005, result)
            -1 -> failure(1006, result)
            // Only response code 0 (OK) runs call, so its value becomes the success; for every
            // other code call is never run. For example, code 7 gives a failure with PayException
            // code 1011, and any code not listed gives 1000.
            0 -> Result.success(call())
            1 -> failure(1014, result)
            2 -> failure(1007, result)
            3 -> failure(1008, result)
            4 -> failure(1009, result)
            5 -> failure(1010, result)
            6 -> failure(1004, result)
            7 -> failure(1011, result)
            8 -> failure(1012, result)
            else -> failure(1000, result)
        }
    }

    suspend fun startConnection(): Result<Unit> {
        val deferred = CompletableDeferred<Result<Unit>>()
        startBillingSetup(object : ResultCallback<Unit> {
            override fun onResult(result: Result<Unit>) {
                // A CompletableDeferred takes only its first completion, so a later disconnect
                // callback cannot change the result already awaited.
                deferred.complete(result)
            }
        })
        return try {
            // await throws if the calling coroutine is cancelled, and that exception is returned
            // as a failure with code 1001 instead of being rethrown.
            deferred.await()
        } catch (e: Exception) {
            Result.failure(PayException(1001, cause = e))
        }
    }

    suspend fun queryPurchaseHistory(): Result<List<PurchaseHistoryRecord>> {
        // Connects on demand: a failed connection is returned with its own exception, or with code
        // 1001 if it carries none.
        if (!billingClient.isReady()) {
            val result = startConnection()
            if (result.isFailure) {
                return Result.failure(result.exceptionOrNull() ?: PayException(1001))
            }
        }
        val result = billingClient.queryPurchaseHistory(ProductType.productTypeName(0))
        return runWithRetry(result.billingResult) { result.purchaseHistoryRecordList!! }
    }

    /**
     * Launches the purchase flow and suspends until the next purchase update arrives, then returns
     * the first purchase in it whose productId matches.
     */
    suspend fun buyWaitResult(buyParams: BuyParams): Result<ProductPurchase> {
        if (!billingClient.isReady()) {
            val result = startConnection()
            if (result.isFailure) {
                return Result.failure(result.exceptionOrNull() ?: PayException(1001))
            }
        }
        val activity = buyParams.activity
        // A ComponentActivity is wrapped directly; any other activity uses its content view's
        // lifecycle owner, falling back to the process owner. The observer is called only while
        // this owner is at least started.
        val owner: LifecycleOwner =
            (if (activity is ComponentActivity) ComponentActivityLifecycleOwner(activity)
            else activity.findViewById<View>(android.R.id.content)!!.findViewTreeLifecycleOwner())
                ?: ProcessLifecycleOwner.get()
        // Throws IllegalArgumentException when the product was never returned by
        // queryProductDetailsResult.
        val skuDetails = requireNotNull(skuDetailsMap[buyParams.productId])
        val params = BillingFlowParams.newBuilder().run {
            setSkuDetails(skuDetails)
            build()
        }
        // The empty lambda means only the response code matters; a non-OK launch returns at once,
        // without waiting for an update.
        val result = runWithRetry(billingClient.launchBillingFlow(activity, params)) {}
        if (!result.isSuccess) {
            return Result.failure(result.exceptionOrNull() ?: PayException(1000))
        }
        val deferred = CompletableDeferred<Result<List<ProductPurchase>>>()
        val observer = Observer<Result<List<ProductPurchase>>> {
            deferred.complete(it)
        }
        // LiveData.observe and removeObserver must run on the main thread, so both are switched
        // there.
        withContext(Dispatchers.Main.immediate) {
            purchasesLiveData.observe(owner, observer)
        }
        return try {
            val r = deferred.await()
            if (r.isSuccess) {
                // An update that holds no purchase with this productId gives code 1013.
                val purchase = r.getOrThrow().filter { it.productId == buyParams.productId }.getOrNull(0)
                if (purchase != null) {
                    Result.success(purchase)
                } else {
                    Result.failure<ProductPurchase>(PayException(1013))
                }
            } else {
                Result.failure<ProductPurchase>(r.exceptionOrNull() ?: PayException(1000))
            }
        } catch (e: Exception) {
            // Any exception while waiting, cancellation included, becomes a failure; the finally
            // block still detaches the observer.
            Result.failure(e)
        } finally {
            withContext(Dispatchers.Main.immediate) {
                purchasesLiveData.removeObserver(observer)
            }
        }
    }

    /**
     * Called for every purchase update, including those not started by buyWaitResult; each update
     * is converted and posted to purchasesLiveData.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (PayManager.isSupported) {
            logI("google pay purchases updated: ${purchases?.size}")
        }
        val result = runWithRetry(billingResult) { purchases!! }
        val purchaseResult: Result<List<ProductPurchase>> = if (result.isSuccess) {
            Result.success(result.getOrThrow().map { purchase ->
                acknowledgeIfNeeded(purchase)
                ProductPurchase().apply {
                    productId = purchase.products.getOrNull(0)
                    purchaseState = purchase.purchaseState
                    ver = purchase.quantity
                    purchaseTime = purchase.purchaseTime
                    orderId = purchase.orderId
                    pkgName = purchase.packageName
                    token = purchase.purchaseToken
                    products = purchase.products
                    acknowledged = purchase.isAcknowledged
                    autoRenewing = purchase.isAutoRenewing
                    accountId = purchase.accountIdentifiers?.obfuscatedAccountId
                    profileId = purchase.accountIdentifiers?.obfuscatedProfileId
                }
            })
        } else {
            Result.failure(result.exceptionOrNull() ?: PayException(1000))
        }
        // postValue delivers on the main thread, so this works from any calling thread; if several
        // posts land before delivery, only the last one is seen.
        purchasesLiveData.postValue(purchaseResult)
    }

    fun acknowledgeIfNeeded(purchase: Purchase) {
        // Pending or unacknowledged-but-not-purchased states are skipped, so those purchases are
        // acknowledged only when a later update reports them as purchased.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            if (PayManager.isSupported) {
                logI("google pay acknowledge purchase: ${purchase.orderId}")
            }
            // Fire-and-forget: the result is not used here, because acknowledgePurchase does its
            // own retries.
            scope.launch {
                acknowledgePurchase(purchase.purchaseToken)
            }
        }
    }

    suspend fun queryProductDetailsResult(params: ProductDetailsParams)
            : Result<List<ProductDetailItem>> {
        if (!billingClient.isReady()) {
            val result = startConnection()
            if (result.isFailure) {
                return Result.failure(result.exceptionOrNull() ?: PayException(1001))
            }
        }
        // The type is resolved before the empty check, so an invalid type throws even when the
        // list is empty.
        val id = ProductType.productTypeName(params.type)
        val products = params.productIds
        // An empty id list fails with 1002 without calling the library.
        if (products.isEmpty()) {
            return Result.failure(PayException(1002))
        }
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setType(id)
            .setSkusList(ArrayList(products))
            .build()
        val result = billingClient.querySkuDetails(skuDetailsParams)
        return runWithRetry<List<ProductDetailItem>>(
            result.billingResult,
        ) {
            // Each returned detail overwrites any earlier cache entry for the same sku; a null
            // list becomes an empty success.
            result.skuDetailsList.orEmpty().map { details ->
                skuDetailsMap[details.sku] = details
                ProductDetailItem(details)
            }
        }
    }

    fun queryProductDetails(
        params: ProductDetailsParams, onResult: ResultCallback<List<ProductDetailItem>>
    ) {
        // The callback runs on an IO thread, not on the main thread.
        scope.launch {
            onResult.onResult(queryProductDetailsResult(params))
        }
    }

    suspend fun queryPurchasesResult(type: Int): Result<List<ProductPurchase>> {
        if (!billingClient.isReady()) {
            val result = startConnection()
            if (result.isFailure) {
                return Result.failure(result.exceptionOrNull() ?: PayException(1001))
            }
        }
        val result = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(ProductType.productTypeName(type))
                .build()
        )
        return runWithRetry<List<ProductPurchase>>(result.billingResult) {
            // Only productId is filled in here, from the first product of each purchase; the other
            // fields keep their defaults.
            result.purchasesList.map { purchase ->
                ProductPurchase().apply {
                    productId = purchase.products.getOrNull(0)
                }
            }
        }
    }

    fun queryPurchases(
        type: Int, onResult: ResultCallback<List<ProductPurchase>>
    ) {
        scope.launch {
            val result = queryPurchasesResult(type)
            onResult.onResult(result)
        }
    }

    fun startBillingSetup(onResult: ResultCallback<Unit>) {
        // When the client is already connected, the callback runs at once on the caller's thread.
        if (billingClient.isReady()) {
            onResult.onResult(Result.success(Unit))
            return
        }
        val connectMonitor = object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val response = runWithRetry(billingResult) {

                }
                if (response.isFailure) {
                    if (PayManager.isSupported) {
                        logE("google pay init failure: ${response.exceptionOrNull()?.message}")
                    }
                }
                onResult.onResult(response)
            }

            // This can also fire after a successful setup, so onResult may be called more than
            // once; it is reported as a failure with code 1006.
            override fun onBillingServiceDisconnected() {
                onResult.onResult(Result.failure(PayException(1006)))
            }
        }
        billingClient.startConnection(connectMonitor)
    }

    class ProductType {
        companion object {
            // Maps the app's product type to the billing library's type name.
            fun productTypeName(productType: Int): String {
                // Only 1 ("inapp") and 2 ("subs") are accepted; any other value throws
                // RuntimeException, so callers must pass one of these.
                return when (productType) {
                    1 -> {
                        "inapp"
                    }

                    2 -> {
                        "subs"
                    }

                    else -> {
                        throw RuntimeException("invalid product type")
                    }
                }
            }
        }
    }

    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> {
        val builder = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)

        val result = billingClient.acknowledgePurchase(builder.build())

        // Returns the result of the first attempt only; later retries run in the background and
        // never change the returned value.
        return runWithRetry(result) {
        }.also {
            if (it.isFailure) {
                // The SupervisorJob is a child of the scope's job, so cancelling the scope stops
                // the retries, while a failure here does not cancel the other coroutines in the
                // scope.
                scope.launch(Dispatchers.Default + SupervisorJob(scope.coroutineContext.job)) {
                    // Retry up to 3 times, waiting 3 seconds before each attempt.
                    var retry = 3
                    while (retry > 0) {
                        withContext(Dispatchers.IO) {
                            // With three retries and a three-second wait before each, the last
                            // attempt starts about nine seconds after the first failure.
                            Thread.sleep(3000L)
                        }
                        val retryResult = billingClient.acknowledgePurchase(builder.build())
                        // The first successful retry ends the loop early; if all three fail,
                        // nothing more is done.
                        if (runWithRetry(retryResult) {}.isSuccess) {
                            return@launch
                        }
                        retry--
                    }
                }
            }
        }
    }

}

/*
 * Exposes billing setup and product queries as suspend calls and LiveData.
 */
package com.android.billing.compat2

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

class PayViewModel : PayComponent() {
    suspend fun init() = PayManager.initIfNeed() // 自动初始化

    suspend fun buyWaitResult(): Result<BuyResult> {
        TODO()
    }

    val queryProduct: LiveData<Result<Map<Sku, SkuInfo>>>
        get() = liveData {
            emit(queryProduct())
        }

    suspend fun queryProduct(): Result<Map<Sku, SkuInfo>> {
        TODO()
    }
}

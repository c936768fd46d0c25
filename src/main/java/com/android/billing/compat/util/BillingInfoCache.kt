package com.android.billing.compat.util

import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.notice.NoticePreferences
import com.android.billinghttp.bean.BillingInfo

/**
 * Cache of billing info, keyed by sku.
 */
object BillingInfoCache {

    /** Params: [sku], sku id. */
    @JvmStatic
    fun getBillingInfo(sku: String): BillingInfo? {
        // Reads productPrefs, while saveBillingInfo writes skuPrefs, so this does not see values
        // saved here.
        val value: Any? = NoticePreferences.getProductPrefs().getObject(sku)
        // Null when the key is absent or holds something other than a BillingInfo.
        if (value != null && value is BillingInfo) {
            return value
        }
        return null
    }

    /**
     * Get the billing info stored by [saveBillingInfo].
     */
    @JvmStatic
    fun getCachedBillingInfo(sku: String): BillingInfo? {
        val value: Any? = NoticePreferences.getSkuPrefs().getObject(sku)
        if (value != null && value is BillingInfo) {
            return value
        }
        return null
    }

    /** Store the billing info of the sku. */
    @JvmStatic
    fun saveBillingInfo(sku: String, billingInfo: BillingInfo) {
        NoticePreferences.getSkuPrefs().setObject(sku, billingInfo)
    }

    @JvmStatic
    fun validatePurchases(packName: String,
                                           list: List<PurchaseItem>?,
                                           forceCheck: Boolean) {
    }
}

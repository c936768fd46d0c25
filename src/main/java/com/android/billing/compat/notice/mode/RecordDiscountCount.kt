/*
 * Serializable record of a product's current and next discount counts, its last check time and its
 * delay, fit for NoticePreferences.setObject.
 */
package com.android.billing.compat.notice.mode

import java.io.Serializable

internal class RecordDiscountCount(val productId: String,
                                   var currentDiscountNumber: Int,
                                   var nextDiscountNumber: Int,
                                   var lastCheckTime: Long,
                                   var delayTime: Long):Serializable {

    private val serialVersionUID:Long = 546832135
}

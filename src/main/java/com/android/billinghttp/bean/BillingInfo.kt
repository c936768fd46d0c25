package com.android.billinghttp.bean

import java.io.Serializable

/** A product's billing state as the billing server reports it (paymentState 1: payment pending). */
class BillingInfo(val isExpired: Boolean, val paymentState: Int) : Serializable

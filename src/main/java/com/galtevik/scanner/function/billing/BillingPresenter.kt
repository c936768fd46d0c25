/*
 * Declares the calls a paywall layout makes on its presenter: connecting, looking up product
 * details and price labels, starting a purchase and releasing. Outcomes go back through the
 * BillingView passed to setCallback. show and getPreferredItemId have defaults, so an
 * implementation only has to supply the rest.
 */
package com.galtevik.scanner.function.billing

import android.content.Context
import com.android.billing.compat.bean.SkuDetailsItem

/** What a paywall layout asks of its presenter (BillingPresenterImpl). */
interface BillingPresenter {
    fun connect(context: Context)

    fun purchaseSku(skuId: String, scene: String)

    /** The label of a price type ("year", ...); with needChild its adjective form. */
    fun getSkuPrice(sku: String, needChild: Boolean = false): String

    /** Hands the close of the paywall to the view. */
    fun dispatchResult()

    /** Set when dynamic products are offered. */
    fun getProductId(): String?

    fun findSkuDetails(sku: String): SkuDetailsItem?

    /** The base product of a child SKU, null when it is one itself. */
    fun getChildSkuId(skuId: String): String?

    fun setCallback(callback: BillingView)

    fun release()

    /** The close control: the presenter dismisses the paywall. */
    fun show() = dispatchResult()

    /** A product the presenter prefers over the layout's defaults; none by default. */
    fun getPreferredItemId(): String? = null
}

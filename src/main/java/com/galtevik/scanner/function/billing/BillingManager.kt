/*
 * Gathers the app-wide billing settings behind static calls. init hands the licence key, the two
 * subscription ids and an event logger to the compat engine, and stores the key for
 * PurchaseRepository's signature checks. Premium state is read from PurchaseRepository's stored
 * products. Prices come from the details that BillingManager2's instance has loaded, falling back
 * to the masked price. The remaining getters return fixed values.
 */
package com.galtevik.scanner.function.billing

import com.android.billing.compat.BillingManager as PlayBilling
import com.calsario.EventReporter
import com.galtevik.scanner.ScannerPrefs

/**
 * The app's view of billing: premium state, the paywall style, prices and texts. Purchases run
 * through BillingManager2 (BillingController over the compat engine).
 */
object BillingManager {
    const val YEARLY = "com.billing.year"
    const val MONTHLY = "com.billing.month"

    /** The subscriptions the app sells (set on the engine by the Application). */
    @JvmField
    val SUBSCRIPTIONS = listOf(YEARLY, MONTHLY)

    /** The app's licence key (base64 RSA public key): purchases must be signed with its pair. */
    var publicKey = ""
        private set

    /** Sets the licence key and the products on the billing engine; the Application calls it first. */
    @JvmStatic
    fun init(publicKey: String) {
        // The key is also kept here because PurchaseRepository verifies every purchase against it.
        this.publicKey = publicKey
        PlayBilling.setPublicKey(publicKey)
        PlayBilling.setSubsSkus(SUBSCRIPTIONS)
        // The engine's events go out through logEvent, which passes them on to EventReporter.
        PlayBilling.setEventLogger { tag, values -> logEvent(tag, *values) }
    }

    /** Paywall style when none was picked for this user yet (the billing rules' default). */
    private const val DEFAULT_STYLE = 3

    /** Billing is on: premium features stay behind a purchase. */
    @JvmStatic
    fun isEnabled() = true

    /**
     * Reads the stored owned list, so it reflects the last purchase query that succeeded rather
     * than a live check.
     */
    @JvmStatic
    fun hasPurchased() = PurchaseRepository.getOwnedProducts().isNotEmpty()

    /** The paywall style (1-4) of this user, kept once chosen so the user sees one style. */
    @JvmStatic
    fun getStyle(): Int {
        // A stored style outside 1..4, such as 0 or 7, is replaced by DEFAULT_STYLE and saved. A
        // stored 2 is returned unchanged.
        val style = ScannerPrefs.getFirstStyle()
        if (style in 1..4) return style
        ScannerPrefs.setFirstStyle(DEFAULT_STYLE)
        return DEFAULT_STYLE
    }

    /** The product sold for a default id: the id itself, no remote replacement is configured. */
    @JvmStatic
    fun getSkuName(sku: String) = sku

    /** Remote texts and replacement of a product: none configured. */
    @JvmStatic
    fun getSkuConfig(sku: String): SkuConfigParser.SkuConfig? = null

    /** Remote SKU texts are shown as they come: nothing is decoded. */
    @JvmStatic
    fun decodeText(text: String?): String? = text

    /** The price strategy (per-month prices and its own texts) is off. */
    @JvmStatic
    fun isStrategyOn() = false

    @JvmStatic
    fun getStrategyButton() = ""

    /** Close button opacity in percent. */
    @JvmStatic
    fun getStrategyInterval() = 100

    /** No discount: the yearly plan is offered first. */
    @JvmStatic
    fun getDiscount() = 0

    /** The carousel's image set. */
    @JvmStatic
    fun getMaxCount() = 1

    /** Shown where a price is not known yet. */
    @JvmStatic
    fun getMaskedPrice() = "--"

    @JvmStatic
    fun getYearlyPrice() = priceOf(YEARLY)

    @JvmStatic
    fun getMonthlyPrice() = priceOf(MONTHLY)

    /** No one-time product is sold. */
    @JvmStatic
    fun getLifetimePrice() = getMaskedPrice()

    /**
     * Gives the masked price when the billing instance is missing, when the SKU's details have not
     * loaded, or when they carry no price.
     */
    private fun priceOf(sku: String) = BillingManager2.getInstance()?.getSkuDetail(sku)?.price ?: getMaskedPrice()

    @JvmStatic
    fun logEvent(tag: String, vararg values: String) {
        EventReporter.logEvent(tag, *values)
    }
}

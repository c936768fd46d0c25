/*
 * Turns each purchase query into a stored, comma-joined list of verified product ids, plus a flag
 * that stays set once anything was owned. Readers split the stored string back into ids.
 */
package com.galtevik.scanner.function.billing

import com.android.absbase.utils.Prefs
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.util.SignatureVerifier
import com.galtevik.scanner.ScannerPrefs

/**
 * The products the user owns, from each purchase query. Only purchases whose signature verifies
 * against the app's licence key (BillingManager.publicKey) count, so premium rests on Play's
 * signed answer alone.
 */
object PurchaseRepository {
    private const val OWNED_KEY = "billing_owned_products"
    private const val EVER_KEY = "billing_ever_owned"

    /** null (a failed query) keeps what is known; a list replaces it. */
    @JvmStatic
    fun updatePurchases(purchases: List<PurchaseItem>?) {
        if (purchases == null) return
        val key = BillingManager.publicKey
        val owned = purchases.filter {
            // A verifier that throws counts as a failed check, and purchases without a product id
            // are dropped.
            runCatching { SignatureVerifier.verify(key, it.originalJson, it.signature) }.getOrDefault(false)
        }.mapNotNull { it.productId }
        // For example, verified ids a and b are stored as "a,b". An empty list stores nothing
        // between commas, which getOwnedProducts reads back as no products.
        Prefs.get().putString(OWNED_KEY, owned.joinToString(","))
        if (owned.isNotEmpty()) Prefs.get().putBoolean(EVER_KEY, true)
        // Premium sells "No ads": every ad gate reads this flag.
        ScannerPrefs.setNajEnabled(owned.isEmpty())
    }

    fun getOwnedProducts(): List<String> =
        Prefs.get().getString(OWNED_KEY, "").orEmpty().split(",").filter { it.isNotEmpty() }

    /** Premium was owned once and is not now (expired or refunded). */
    fun hasLapsed(): Boolean = Prefs.get().getBoolean(EVER_KEY, false) && getOwnedProducts().isEmpty()
}

/*
 * Answers premium questions by asking the billing manager and the purchase repository on every
 * call; nothing is cached here.
 */
package com.galtevik.scanner.config

import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.function.billing.PurchaseRepository

/** The paywall's view of the user's premium state. */
object AppConfig {
    /** Premium was bought once and has lapsed: the paywall offers to renew. */
    @JvmStatic
    fun isRenewMode() = PurchaseRepository.hasLapsed()

    @JvmStatic
    fun isPremium() = BillingManager.hasPurchased()

    /** Premium through a one-time product rather than a subscription. */
    @JvmStatic
    fun isPremiumForever() = PurchaseRepository.getOwnedProducts().any { it !in BillingManager.SUBSCRIPTIONS }

    @JvmStatic
    fun getAgeBannerStyle() = ScannerPrefs.getSubscriptBannerStyle()
}

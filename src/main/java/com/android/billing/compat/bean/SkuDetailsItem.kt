/*
 * Carries one product's store details as flat serializable fields, and derives three values from
 * its ISO 8601 period strings: a length in days, a price label and a monthly price. periodDays and
 * freeTrialPeriodTimeLine both go through periodToDays. singlePrice divides the price over
 * periodDays / 30 months, with a floor of 1. A yearly 365-day period therefore gives 12 months,
 * and a weekly 7-day period gives 1.
 */
package com.android.billing.compat.bean

import com.android.billingclient.api.SkuDetails
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The details of one product, kept (Java-serialized) in the SKU preferences. periodDays,
 * priceType and singlePrice are read from the subscription period and the price.
 */
class SkuDetailsItem : Serializable {
    var skuDetails: SkuDetails? = null
    var productId: String = ""
    var type: String = ""
    var title: String = ""
    var description: String = ""
    var price: String = ""
    var price_amount_micros: Long = 0L
    var price_currency_code: String = ""
    var subscriptionPeriod: String = ""
    var freeTrialPeriod: String = ""
    var introductoryPrice: String = ""
    var introductoryPriceAmountMicros: Long = 0L
    var introductoryPriceCycles: Int = 0
    var introductoryPricePeriod: String = ""

    /** The billing period in days: P1W 7, P1M 30, P1Y 365; 0 for a one-time product. */
    val periodDays: Int
        get() = periodToDays(subscriptionPeriod)

    /** "year", "month", "week", "day", or "lifetime" for a one-time product. */
    val priceType: String
        get() = when (subscriptionPeriod.lastOrNull()) {
            'Y' -> "year"
            'M' -> "month"
            'W' -> "week"
            'D' -> "day"
            else -> "lifetime"
        }

    /** The price a month, in the price's own text around the number. */
    val singlePrice: String
        get() = if (periodDays == 0) price else
            com.android.billing.compat.util.PriceFormatter.formatPrice(price, Math.max(1, periodDays / 30), price_amount_micros, price_currency_code, 2)

    /** The free trial's length in milliseconds (0 without a trial). */
    val freeTrialPeriodTimeLine: Long
        get() = TimeUnit.DAYS.toMillis(periodToDays(freeTrialPeriod).toLong())

    /**
     * Reads only the first number and unit that follow a P. So P3M gives 3 × 30 = 90, P1Y2M gives
     * 365, and an empty or unmatched period gives 0.
     */
    private fun periodToDays(period: String): Int {
        val match = Regex("P(\\d+)([DWMY])").find(period.uppercase(Locale.US)) ?: return 0
        val n = match.groupValues[1].toInt()
        return n * when (match.groupValues[2]) { "Y" -> 365; "M" -> 30; "W" -> 7; else -> 1 }
    }
}

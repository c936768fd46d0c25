package com.android.billing.compat.util

import java.util.regex.Pattern

internal object PriceFormatter {

    /**
     * @param monthlyPrice If it is not null, the result is the absolute difference between this price
     * multiplied and the price itself.
     *
     * @param factor       Divisor of the price, or multiplier of [monthlyPrice] when the price string is reused.
     *
     * @param price        Price string; its numeric part is reused when it matches [priceMicros].
     *
     * @param priceMicros  The price in micros.
     *
     * @param currencyCode Prefix of the result when the price string is not reused.
     *
     * @param decimals     The number of decimals of the result.
     */
    @JvmOverloads
    fun formatPrice(price: String,
                            factor: Int,
                            priceMicros: Long,
                            currencyCode: String,
                            decimals: Int,
                            monthlyPrice: Float? = null): String {
        try {
            // Match from the first digit to the last digit.
            val pattern = Pattern.compile("(\\d.*\\d)")
            val matcher = pattern.matcher(price)
            if (matcher.find()) {
                // Numeric part of the price string.
                var calculablePrice = matcher.group(1)
                // Commas are dropped, so "1,234.56" becomes "1234.56", while a decimal comma such
                // as "4,99" becomes "499".
                calculablePrice = Pattern.compile("[^\\d.]").matcher(calculablePrice).replaceAll("")  // Remove all but digits and dots.
                val floatValue = calculablePrice.toFloatOrNull()
                // The string is reused only when its number matches priceMicros. Otherwise the
                // result is rebuilt from currencyCode.
                if (floatValue != null && (floatValue * 1000000).toLong() == priceMicros) {
                    if (monthlyPrice != null) {
                        val priceFormat = "%." + decimals + "f"
                        // Only the matched number is replaced, so the symbol and text around it
                        // stay. E.g. "$59.99", monthly 9.99, factor 12: |119.88 - 59.99| gives
                        // "$59.89".
                        return matcher.replaceFirst(String.format(priceFormat,
                                Math.abs(monthlyPrice * factor - priceMicros / 1000000f)))
                    }
                    val priceFormat = "%." + decimals + "f"
                    // E.g. "$59.99", factor 12, decimals 2: 59.99 / 12 = 4.999 gives "$5.00".
                    return matcher.replaceFirst(String.format(priceFormat, floatValue / factor))
                }
            }
            // This path multiplies by 12, not by factor.
            if (monthlyPrice != null) {
                val priceFormat = "%." + decimals + "f"
                return currencyCode + String.format(priceFormat,
                        Math.abs(monthlyPrice * 12 - priceMicros / 1000000f))
            }
            val priceFormat = "%." + decimals + "f"
            // E.g. "USD", 59990000 micros, factor 12, decimals 2 gives "USD5.00". A factor of 0
            // gives "Infinity" rather than throwing.
            return currencyCode + String.format(priceFormat, priceMicros / 1000000f / factor)
        } catch (e: Exception) {
            if (monthlyPrice != null) {
                val priceFormat = "%." + decimals + "f"
                return currencyCode + String.format(priceFormat,
                        Math.abs(monthlyPrice * 12 - priceMicros / 1000000f))
            }
            val priceFormat = "%." + decimals + "f"
            return currencyCode + String.format(priceFormat, priceMicros / 1000000f / factor)
        }
    }

}

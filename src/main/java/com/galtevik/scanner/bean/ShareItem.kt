package com.galtevik.scanner.bean

import com.google.zxing.client.result.ParsedResultType

/**
 * One type of code the create form makes (ShareItemTypes): its icon and title, type id, parsed
 * result type (its colours), whether it is a social type (reserved), whether it is a premium type
 * (lock, shown with premiumIcon), and the Instagram banner background (iconBg, else -1).
 */
class ShareItem(
    val iconRes: Int,
    val title: Int,
    val type: Int,
    val resultType: ParsedResultType,
    val reserved: Boolean,
    val lock: Boolean,
    val premiumIcon: Int,
    val iconBg: Int
) {
    /** The banner background the form checks for Instagram's own drawable. */
    fun getBannerRes(): Int = iconBg

    /** Every type shows its coloured banner at the top of the form. */
    fun hasBanner(): Boolean = true
}

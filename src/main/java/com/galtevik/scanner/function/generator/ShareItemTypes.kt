/*
 * Holds the fixed catalogue of generator entries and looks them up by numeric type id. Each entry
 * pairs an icon, a label string, a type id, a zxing ParsedResultType and display flags. The list
 * keeps declaration order, not id order: PayPal (18) sits before ids 11 to 17. A map is built once
 * from that list, and findShareItem reads from it, so the two always hold the same entries.
 */
package com.galtevik.scanner.function.generator

import com.google.zxing.client.result.ParsedResultType
import com.galtevik.scanner.R
import com.galtevik.scanner.bean.ShareItem

/**
 * A singleton, so the list and map are built once, on first access, and shared by all callers.
 */
object ShareItemTypes {

    /**
     * The ids used are 1 to 8 and 11 to 18, each once, with 9 and 10 unused. Ids 1 and 4 both map
     * to ParsedResultType.TEXT, so the result type alone does not identify an entry. Every entry
     * has lock = true. reserved is false for ids 1 to 8 and true for 11 to 18. Only the Instagram
     * entry sets iconBg to a drawable, and all the others use -1. This property must stay declared
     * above itemsByType, because object properties are initialized in order.
     */
    val shareItems: List<ShareItem> = listOf(
            ShareItem(
                    R.drawable.icon_generator_clipboard,
                    R.string.share_type_clipboard,
                    1,
                    ParsedResultType.TEXT,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_clipboard_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_website,
                    R.string.result_type_name_uri,
                    2,
                    ParsedResultType.URI,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_website_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_wifi,
                    R.string.result_type_name_wifi,
                    3,
                    ParsedResultType.WIFI,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_wifi_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_text,
                    R.string.result_type_name_text,
                    4,
                    ParsedResultType.TEXT,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_text_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_contact,
                    R.string.result_type_name_addressbook,
                    5,
                    ParsedResultType.ADDRESSBOOK,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_contact_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_tel,
                    R.string.result_type_name_tel,
                    6,
                    ParsedResultType.TEL,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_tel_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_mail,
                    R.string.result_type_name_email_address,
                    7,
                    ParsedResultType.EMAIL_ADDRESS,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_mail_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_sms,
                    R.string.result_type_name_sms,
                    8,
                    ParsedResultType.SMS,
                    reserved = false,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_sms_l,
                    iconBg = -1
            ),

            ShareItem(
                    R.drawable.icon_generator_paypal,
                    R.string.result_type_name_paypal,
                    18,
                    ParsedResultType.PAYPAL,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_paypal_l,
                    iconBg = -1
            ),

            ShareItem(
                    R.drawable.icon_generator_instagram,
                    R.string.result_type_name_instagram,
                    11,
                    ParsedResultType.INSTAGRAM,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_instagram_l,
                    iconBg = R.drawable.color_generator_instagram
            ),
            ShareItem(
                    R.drawable.icon_generator_facebook,
                    R.string.result_type_name_facebook,
                    12,
                    ParsedResultType.FACEBOOK,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_facebook_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_whatsapp,
                    R.string.result_type_name_whatsapp,
                    13,
                    ParsedResultType.WHATSAPP,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_whatsapp_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_youtube,
                    R.string.result_type_name_youtube,
                    14,
                    ParsedResultType.YOUTUBE,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_youtube_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_twitter,
                    R.string.result_type_name_twitter,
                    15,
                    ParsedResultType.TWITTER,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_twitter_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_spotify,
                    R.string.result_type_name_spotify,
                    16,
                    ParsedResultType.SPOTIFY,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_spotify_l,
                    iconBg = -1
            ),
            ShareItem(
                    R.drawable.icon_generator_viber,
                    R.string.result_type_name_viber,
                    17,
                    ParsedResultType.VIBER,
                    reserved = true,
                    lock = true,
                    premiumIcon = R.drawable.icon_generator_viber_l,
                    iconBg = -1
            )
    )

    // Lookup of the entries above by their type id
    private val itemsByType: Map<Int, ShareItem> = shareItems.associateBy(ShareItem::type)

    @JvmStatic
    fun findShareItem(type: Int): ShareItem? = itemsByType[type]

}

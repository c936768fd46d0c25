/*
 * Turns user-entered fields into QR payload strings and Bundle extras, then either opens
 * EncodeActivity with them or renders a Bitmap in-process. The parse methods wrap an input in a
 * zxing ParsedResult subtype and return its raw data and display text. The build methods check
 * required fields and produce raw text. addContactToBundle and putTextWithDisplay fill a Bundle
 * under the ENCODE_TYPE, ENCODE_DATA and ENCODE_FORMAT keys, and startEncodeActivity launches the
 * screen from that Bundle. encodeToBitmap builds its own Bundle and passes it through
 * encodeIntentToBitmap to encodeWithEncoder, and the only state the class keeps is its log tag.
 */
package com.galtevik.scanner.function.encode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.client.android.Contents
import com.google.zxing.client.result.ViberParsedResult
import com.google.zxing.client.result.FacebookParsedResult
import com.google.zxing.client.result.emailAddressResult
import com.google.zxing.client.result.geoResult
import com.google.zxing.client.result.PayPalParsedResult
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.client.result.InstagramParsedResult
import com.google.zxing.client.result.TwitterParsedResult
import com.google.zxing.client.result.YouTubeParsedResult
import com.google.zxing.client.result.SpotifyParsedResult
import com.google.zxing.client.result.WhatsAppParsedResult
import com.google.zxing.client.result.revertRawData
import com.android.absbase.utils.DebugUtils
import com.mobfox.android.core.DLog
import com.galtevik.scanner.bean.ShareItem
import com.galtevik.scanner.function.encode.util.CustomEncodeParams

class ContentEncoder {

    private val TAG = ContentEncoder::class.java.name

    /**
     * The returned array always has two elements, in a fixed order: the revertRawData string at
     * index 0 and displayResult at index 1.
     */
    private fun parseResultTexts(parsedResult: ParsedResult): Array<String> {
        return arrayOf(parsedResult.revertRawData(), parsedResult.displayResult)
    }

    fun parseInstagram(input: String): Array<String> {
        val parsedResult: ParsedResult = InstagramParsedResult.create(input)
        return parseResultTexts(parsedResult)
    }

    fun parseWhatsApp(input: String): Array<String> {
        val parsedResult: ParsedResult = WhatsAppParsedResult.create(input)
        return parseResultTexts(parsedResult)
    }

    fun parseFacebook(input: String): Array<String> {
        val parsedResult: ParsedResult = FacebookParsedResult.create(input)
        return parseResultTexts(parsedResult)
    }

    fun parseViber(input: String): Array<String> {
        val parsedResult: ParsedResult = ViberParsedResult.create(input)
        return parseResultTexts(parsedResult)
    }

    fun parseYouTube(input: String): Array<String> {
        val parsedResult: ParsedResult = YouTubeParsedResult.create(input)
        return parseResultTexts(parsedResult)
    }

    fun parseTwitter(input: String): Array<String> {
        val parsedResult: ParsedResult = TwitterParsedResult.create(input)
        return parseResultTexts(parsedResult)
    }

    /**
     * Both strings are handed to SpotifyParsedResult.create unchecked, so any validation of empty
     * values happens there.
     */
    fun parseSpotify(input: String, input2: String): Array<String> {
        val parsedResult: ParsedResult =
                SpotifyParsedResult.create(input, input2)
        return parseResultTexts(parsedResult)
    }

    fun parsePayPal(input: String): Array<String> {
        val parsedResult: ParsedResult = PayPalParsedResult.create(stripPayPalPrefix(input))
        return parseResultTexts(parsedResult)
    }

    /**
     * Only ssid is required: when it is empty the result is null whatever the other arguments are,
     * while an empty pwd or encryption is passed through as given. The last four constructor
     * arguments are fixed constants.
     */
    fun buildWifiText(ssid: String, encryption: String, pwd: String, hidden: Boolean): String? {
        if (TextUtils.isEmpty(ssid)) return null
        return WifiParsedResult(encryption, ssid, pwd, hidden, "", "", "PWD", "PAP").revertRawData()
    }

    fun buildPhoneText(phone: String): String? {
        if (TextUtils.isEmpty(phone)) return null
        return TelParsedResult(phone, null, null).revertRawData()
    }

    /**
     * Both the address and the content must be non-empty, or null is returned.
     */
    fun buildEmailText(emailAddress: String, emailContent: String): String? {
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(emailContent)) return null
        return emailAddressResult(emailAddress, emailContent).revertRawData()
    }

    /**
     * Recipient and message body are both required, and either one being empty gives null.
     */
    fun buildSmsText(smsTo: String, smsContent: String): String? {
        if (TextUtils.isEmpty(smsTo) || TextUtils.isEmpty(smsContent)) return null
        return SMSParsedResult(
                smsTo, null, null,
                smsContent
        ).revertRawData()
    }

    fun stripPayPalPrefix(content: String): String {
        if (TextUtils.isEmpty(content)) return ""
        val prefixes = arrayOf(
                "https://www.paypal.me/",
                "https://paypal.me/",
                "http://www.paypal.me/",
                "http://paypal.me/",
                "www.paypal.me/",
                "paypal.me/"
        )
        var prefixIndex = -1
        for (prefix: String in prefixes) {
            if (content.startsWith(prefix)) {
                prefixIndex = prefix.length
                break
            }
        }
        if (prefixIndex < 0) return content
        return content.substring(prefixIndex)
    }

    /**
     * All three strings must parse as Double, including altitude. If any of them fails, for
     * example an empty altitude field, the result is "" rather than null, unlike the other build
     * methods.
     */
    fun buildGeoText(strLatitude: String, strLongitude: String, strAltitude: String): String {
        return try {
            val latitude = strLatitude.toDouble()
            val longitude = strLongitude.toDouble()
            val altitude = strAltitude.toDouble()
            geoResult(latitude, longitude, altitude).revertRawData()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * With an empty name or number this returns false and leaves the bundle untouched. The contact
     * is stored as a nested Bundle under ENCODE_DATA, keyed by the Contacts insert name key and
     * the first entry of Contents.PHONE_KEYS.
     */
    fun addContactToBundle(bundle: Bundle, name: String, number: String): Boolean {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            return false
        }
        bundle.putString("ENCODE_TYPE", "CONTACT_TYPE")
        val bundleWithContact = Bundle()
        bundleWithContact.putString(ContactsContract.Intents.Insert.NAME, name)
        bundleWithContact.putString(Contents.PHONE_KEYS[0], number)
        bundle.putBundle("ENCODE_DATA", bundleWithContact)
        bundle.putString("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString())
        return true
    }

    /**
     * The boolean result is dropped, so empty content silently leaves the bundle unchanged.
     */
    fun putTextContent(bundle: Bundle, content: String) {
        putTextWithDisplay(bundle, content, content)
    }

    /**
     * Text and display text must both be non-empty. Otherwise nothing is written and false is
     * returned. The debug log line runs only when DebugUtils reports a debuggable build.
     */
    fun putTextWithDisplay(bundle: Bundle, text: String?, displayText: String?): Boolean {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(displayText)) {
            if (DebugUtils.isDebuggable()) DLog.d(TAG, "qrg: $text[$displayText]")
            bundle.putString("ENCODE_TYPE", "TEXT_TYPE")
            bundle.putString("ENCODE_DATA", text)
            bundle.putString("ENCODE_SHOW_CONTENTS", displayText)
            bundle.putString("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString())
            return true
        }
        return false
    }

    /**
     * The caller's bundle extras are copied before the share type and lock are added, so those two
     * keys overwrite same-named keys in the bundle.
     */
    fun startEncodeActivity(
            context: Context, shareItem: ShareItem,
            bundle: Bundle, requestCode: Int
    ) {
        val intent = Intent(context, EncodeActivity::class.java)
        intent.action = "com.google.zxing.client.android.ENCODE"
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        intent.putExtras(bundle)
        intent.putExtra("EXTRA_SHARE_TYPE", shareItem.type)
        intent.putExtra("ik_lock", shareItem.lock)
        // Only an Activity can receive a result, so requestCode is used there. Any other Context
        // starts the screen in a new task and ignores requestCode.
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * The content goes through putTextContent, so an empty string leaves the intent with no encode
     * extras. How that is then handled is up to QrCodeEncoder.
     */
    fun encodeToBitmap(
            activity: Activity, content: String, width: Int, height: Int,
            params: CustomEncodeParams? = null, encoderFlag: Boolean = false
    ): Bitmap? {
        val intent = Intent()
        intent.action = "com.google.zxing.client.android.ENCODE"
        val bundle = Bundle()
        putTextContent(bundle, content)
        intent.putExtras(bundle)
        return encodeIntentToBitmap(activity, intent, width, height, params, encoderFlag)
    }

    fun encodeIntentToBitmap(
            activity: Activity, intent: Intent,
            width: Int, height: Int, params: CustomEncodeParams?, encoderFlag: Boolean
    ): Bitmap? {
        DLog.d(TAG, "generate: width = $width\n height = $height")
        // The square side is 90% of the smaller dimension, and the division by 10 happens first
        // and drops any remainder: width 1085 and height 1920 give 1085/10 = 108, then 108*9 =
        // 972.
        var size = if (width < height) width else height
        size /= 10
        size *= 9
        val qrCodeEncoder = QrCodeEncoder(activity, intent, size, encoderFlag)
        return encodeWithEncoder(qrCodeEncoder, params)
    }

    fun encodeWithEncoder(
            qrCodeEncoder: QrCodeEncoder,
            params: CustomEncodeParams?
    ): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // The colour pair passed to encode depends on params: Color.BLACK with Color.WHITE
            // when a background bitmap is set, otherwise Color.WHITE with Color.TRANSPARENT.
            bitmap = if (params != null) {
                if (params.backgroundBitmap != null) {
                    qrCodeEncoder.encode(params, Color.BLACK, Color.WHITE)
                } else {
                    qrCodeEncoder.encode(params, Color.WHITE, Color.TRANSPARENT)
                }
            } else {
                qrCodeEncoder.encode(Color.WHITE, Color.TRANSPARENT)
            }
        } catch (e: WriterException) {
            DLog.w(
                    TAG,
                    "Could not encode barcode: " + e.message
            )
        }
        return bitmap
    }
}

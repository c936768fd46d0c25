/*
 * Reads what to encode once, in the constructor, from an ENCODE intent's extras. Both encode
 * methods turn that text into a zxing bit matrix in the chosen format. The plain encode paints the
 * matrix into a bitmap pixel by pixel, while the other hands it to CustomQrCodeBuilder. Any other
 * action, missing extras or an unknown ENCODE_TYPE leaves contents null, and both encode methods
 * then return null.
 */
package com.galtevik.scanner.function.encode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.ContactsContract
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.client.android.Contents
import com.google.zxing.common.BitMatrix
import com.galtevik.scanner.function.encode.util.CustomEncodeParams
import com.galtevik.scanner.function.encode.util.CustomQrCodeBuilder

/**
 * Makes the code image of an ENCODE intent's extras (the bundle ContentEncoder fills): a text, or
 * a contact as a MECARD (a vCard when useVCard). The image is dimension pixels square.
 */
class QrCodeEncoder(activity: Activity, intent: Intent, private val dimension: Int, private val useVCard: Boolean) {

    /** The text the code holds; null when the intent carries nothing to encode. */
    var contents: String? = null
        private set

    /** What the screen shows of it. */
    var displayContents: String? = null
        private set

    private var format = BarcodeFormat.QR_CODE

    init {
        val extras = intent.extras
        if (intent.action == "com.google.zxing.client.android.ENCODE" && extras != null) {
            // ENCODE_FORMAT must name a BarcodeFormat constant, because valueOf throws
            // IllegalArgumentException for anything else. Without it, the format stays QR_CODE.
            extras.getString("ENCODE_FORMAT")?.let { format = BarcodeFormat.valueOf(it) }
            when (extras.getString("ENCODE_TYPE")) {
                Contents.Type.TEXT -> {
                    contents = extras.getString("ENCODE_DATA")
                    displayContents = extras.getString("ENCODE_SHOW_CONTENTS") ?: contents
                }
                Contents.Type.CONTACT -> extras.getBundle("ENCODE_DATA")?.let { encodeContact(it) }
            }
        }
    }

    private fun encodeContact(contact: Bundle) {
        // Both a name and the first phone entry are required, and missing either leaves nothing to
        // encode.
        val name = contact.getString(ContactsContract.Intents.Insert.NAME) ?: return
        val phone = contact.getString(Contents.PHONE_KEYS[0]) ?: return
        contents = if (useVCard) "BEGIN:VCARD\nVERSION:3.0\nN:$name\nTEL:$phone\nEND:VCARD\n"
        else "MECARD:N:${escape(name)};TEL:${escape(phone)};;"
        displayContents = "$name\n$phone"
    }

    /** The code in foreColor on backColor; null when there is nothing to encode. */
    @Throws(WriterException::class)
    fun encode(foreColor: Int, backColor: Int): Bitmap? {
        val matrix = encodeMatrix() ?: return null
        val width = matrix.width
        // The fill is row-major: with a matrix 21 wide, index 22 is column 1 of row 1. The bitmap
        // takes the matrix's own width and height.
        val pixels = IntArray(width * matrix.height) { if (matrix.get(it % width, it / width)) foreColor else backColor }
        return Bitmap.createBitmap(pixels, width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /** The code drawn in a custom style (CustomQrCodeBuilder). */
    @Throws(WriterException::class)
    fun encode(params: CustomEncodeParams, foreColor: Int, backColor: Int): Bitmap? =
        encodeMatrix()?.let { CustomQrCodeBuilder.renderQrBitmap(it, params, foreColor, backColor) }

    private fun encodeMatrix(): BitMatrix? {
        val text = contents ?: return null
        // Byte mode reads ISO-8859-1 unless told otherwise.
        val hints = if (text.any { it.code > 0xFF }) mapOf(EncodeHintType.CHARACTER_SET to "UTF-8") else null
        return MultiFormatWriter().encode(text, format, dimension, dimension, hints)
    }

    /**
     * Puts a backslash before each backslash, semicolon, colon and comma, so they read as data
     * inside a MECARD field.
     */
    private fun escape(text: String) = text.replace(Regex("([\\\\;:,])"), "\\\\$1")
}

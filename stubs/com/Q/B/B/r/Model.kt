/*
 * Stand-in for the outside image-search client's data types (com.Q.B.B.r, obfuscated names kept):
 * Y response, Z box, a_2 product, s tag group, v image. See ../Z_2.kt.
 */
package com.Q.B.B.r

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import org.json.JSONObject
import java.io.File
import kotlin.math.min

/** A search response: request id, sort field, detected boxes, tag groups, products. */
class Y(
    private val reqId: String?,
    private val sortField: String?,
    private val variants: List<Variant?>,
    private val tagGroups: List<s>,
    private val products: List<a_2>
) {
    fun r() = reqId
    fun e() = sortField
    fun Z() = variants
    fun E() = tagGroups
    fun n() = products

    class Variant(private val box: Z?) {
        fun B() = box
    }
}

/** A box in the sent image's pixels: left, top, right, bottom. */
class Z(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) {
    fun B() = left
    fun n() = top
    fun Z() = right
    fun r() = bottom
}

class s(@JvmField val B: String?, @JvmField val n: List<Tag>) {
    class Tag(@JvmField val B: String?, @JvmField val n: Double, @JvmField val Z: String?, @JvmField val r: String?)
}

/** A product, read from one catalogue entry. */
class a_2(private val json: JSONObject) {
    fun B(): String? = text("name")
    fun n(): String? = text("image")
    fun Z(): String? = text("currency")
    fun r(): List<String> = json.optJSONArray("tags")?.let { a -> List(a.length()) { a.optString(it) } } ?: emptyList()
    fun e(): String? = text("link")
    fun E(): String? = text("category")
    fun p(): String? = text("sku")
    fun Q(): String? = text("color")
    fun v(): Double? = number("weight")
    fun a(): Double? = number("rating")
    fun V(): Double? = number("discount")
    fun w(): Double? = number("score")
    fun Y(): String? = text("stockStatus")
    fun G(): String? = text("description")
    fun A(): List<Author> = text("seller")?.let { listOf(Author(it)) } ?: emptyList()
    fun D(): String? = text("imageAlt")
    fun y(): String? = text("size")
    fun F(): String? = text("note")
    fun m(): String? = text("detailUrl")
    fun s(): String? = text("brand")
    fun zj(): String? = text("seller")
    fun GB(): Double? = number("price")
    fun cH(): String? = text("availability")

    private fun text(key: String): String? = json.optString(key, null)
    private fun number(key: String): Double? = if (json.has(key)) json.optDouble(key) else null

    class Author(private val name: String?) {
        fun B() = name
    }
}

/**
 * An image to search: a file, bytes or a content URI, scaled down by a resize setting to fit
 * its width and height before it is sent. Boxes set with B(...) are in the original's pixels.
 */
class v private constructor(private val source: () -> ByteArray, private val resize: B) {
    constructor(path: String, resize: B) : this({ File(path).readBytes() }, resize)
    constructor(data: ByteArray, resize: B) : this({ data }, resize)
    constructor(context: Context, uri: Uri, resize: B) :
            this({ context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }, resize)

    private var box: IntArray? = null
    private val bounds by lazy {
        val data = runCatching { source() }.getOrNull() ?: ByteArray(0)
        BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(data, 0, data.size, this)
        }
    }

    fun bytes(): ByteArray = source()

    /** Sent size over original size (1 for an image that can't be read or needs no scaling). */
    fun n(): Float {
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return 1f
        return min(1f, min(resize.width.toFloat() / bounds.outWidth, resize.height.toFloat() / bounds.outHeight))
    }

    val width get() = (bounds.outWidth.coerceAtLeast(0) * n()).toInt()
    val height get() = (bounds.outHeight.coerceAtLeast(0) * n()).toInt()

    fun B(left: Int, top: Int, right: Int, bottom: Int) {
        box = intArrayOf(left, top, right, bottom)
    }

    /** The box set with B(...), in the sent image's pixels; null when none is set. */
    fun Z(): Z? = box?.let { Z((it[0] * n()).toInt(), (it[1] * n()).toInt(), (it[2] * n()).toInt(), (it[3] * n()).toInt()) }

    /** Resize setting: the size the image is fitted into, and the JPEG quality it is sent with. */
    class B(val width: Int, val height: Int, val quality: Int) {
        companion object {
            @JvmField val B = B(1024, 1024, 85)
            @JvmField val n = B(512, 512, 80)
            @JvmField val Z = B(800, 800, 85)
            @JvmField val r = B(1600, 1600, 90)
        }
    }
}

/*
 * Stand-in for the outside image-search client (com.Q.B.B, its obfuscated names kept) and the
 * product-recognition service behind it, which no package replaces. Only the members RaltanoScan
 * calls. A search reads the image, then answers on the main thread with the products of the
 * catalogue file beside this one (catalogue.json), paged by the request's page and limit; the
 * search box is the request's, else the image's, else the whole image. An image that can't be
 * read and decoded (with ImageIO, as a server would) fails the request with "Network Error". No
 * network is used: the host, the key and the image size limits are not kept.
 */
package com.Q.B.B

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.Q.B.B.r.Y
import com.Q.B.B.r.Z
import com.Q.B.B.r.a_2
import com.Q.B.B.r.s
import com.Q.B.B.r.v
import com.lorbelix.cache.HistoryManager
import org.json.JSONObject
import java.net.URL
import java.util.UUID
import javax.imageio.ImageIO

class Z_2 private constructor(private val defaultLimit: Int) {

    /** Search callbacks: a failure message, a cancelled search, or the response. */
    interface n {
        fun B(message: String?)
        fun e()
        fun B(data: Y?)
    }

    class Builder(apiKey: String) {
        private var maxCount: Int? = null

        fun B(host: URL) = this
        fun Z(imageUrl: String) = this
        fun B(minCount: Int) = this
        fun n(maxCount: Int) = apply { this.maxCount = maxCount }
        fun r(categoryId: String) = this
        fun B(cacheKey: String) = this
        fun n(productId: String) = this
        fun B(shouldCache: Boolean) = this
        fun B(context: Context) = Z_2(maxCount ?: DEFAULT_LIMIT)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val pending = mutableListOf<Runnable>()
    private var callback: n? = null

    fun B(width: Int) {}

    fun n(height: Int) {}

    /** The callback that hears of searches cancelled by B(). */
    fun B(callback: n) { this.callback = callback }

    fun B(request: n_2, callback: n) {
        val task = object : Runnable {
            override fun run() {
                pending.remove(this)
                val image = request.image
                if (image == null || runCatching { ImageIO.read(image.bytes().inputStream()) }.getOrNull() == null) {
                    callback.B(NETWORK_ERROR)
                    return
                }
                val options = request.n()
                val page = options.page ?: 1
                val limit = options.limit ?: defaultLimit
                val products = catalogue.drop((page - 1) * limit).take(limit)
                val box = request.box ?: image.Z() ?: Z(0, 0, image.width, image.height)
                val tags = products.flatMap { it.r() }.distinct().map { s.Tag(it, 1.0, TAG_GROUP, it) }
                callback.B(Y(UUID.randomUUID().toString(), null, listOf(Y.Variant(box)), listOf(s(TAG_GROUP, tags)), products))
            }
        }
        pending.add(task)
        handler.post(task)
    }

    /** The service opens no screen of its own. */
    fun B(activity: Activity, listener: HistoryManager.ClickListener?): Boolean = false

    /** Cancels the searches not yet answered; the client's callback hears of it. */
    fun B() {
        if (pending.isEmpty()) return
        pending.forEach { handler.removeCallbacks(it) }
        pending.clear()
        callback?.e()
    }

    companion object {
        const val NETWORK_ERROR = "Network Error"
        private const val DEFAULT_LIMIT = 4
        private const val TAG_GROUP = "tags"

        /** The catalogue file's products, read once. */
        private val catalogue: List<a_2> by lazy {
            val text = Z_2::class.java.getResourceAsStream("catalogue.json")!!.bufferedReader().use { it.readText() }
            val array = JSONObject(text).getJSONArray("items")
            List(array.length()) { a_2(array.getJSONObject(it)) }
        }

        fun B(apiKey: String) = Builder(apiKey)
    }
}

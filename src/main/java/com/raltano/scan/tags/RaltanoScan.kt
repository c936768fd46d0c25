/*
 * Adapts an image search client to the HistoryProxy contract. onRegister builds the client from
 * SearchOption and stores it in productCat, and onBeanChanged, onAction and refreshView all use
 * that field, so onRegister must run first or the lateinit access throws. onBeanChanged turns a
 * stored bean into a request with an image, paging values, country and an optional search box,
 * then sends it with its own callback. Responses arrive through B(data), either on that callback
 * or on this class as a Z_2.n, and toBean converts them into ImageRequest beans. Results and
 * errors go to the listener under the name RaltanoScan.
 */
package com.raltano.scan.tags

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.Q.B.B.Z_2
import com.Q.B.B.n_2
import com.Q.B.B.r.Y
import com.Q.B.B.r.Z
import com.Q.B.B.r.a_2
import com.Q.B.B.r.s
import com.Q.B.B.r.v
import com.lorbelix.cache.BaseBean
import com.lorbelix.cache.HistoryDao
import com.lorbelix.cache.HistoryManager
import com.lorbelix.cache.HistoryManager.ClickListener
import com.lorbelix.cache.HistoryManager.HistoryProxy
import com.lorbelix.cache.HistoryManager.HistoryProxy.Options
import com.lorbelix.cache.HistoryManager.Listener
import com.lorbelix.cache.ItemDetail
import com.lorbelix.cache.Rect2
import org.json.JSONException
import org.json.JSONObject
import java.net.URL

class RaltanoScan constructor(
    option: SearchOption
) : HistoryProxy(option), Z_2.n {

    /**
     * Set only through setListener; while it is null, results and errors are dropped, because
     * every callback reaches it through a safe call.
     */
    var listener: Listener? = null
        private set
    private lateinit var productCat: Z_2

    class SearchOption constructor(
        apiKey: String
    ) : Options(apiKey) {
        val imageUrl: String? = null
        /**
         * resizeWidth and resizeHeight are applied to the built client in onRegister only when
         * they are non-null.
         */
        var resizeHeight: Int? = null
        var resizeWidth: Int? = null
        val shouldCache: Boolean = false
        val categoryId: String? = null
        val cacheKey: String? = null
        val productId: String? = null
    }

    override val name: String
        get() = "RaltanoScan"

    override fun onRegister(context: Context) {
        val opt = option as? SearchOption
        opt?.let {
            val apiKey = it.apiKey
            val name = it.name
            val tag = it.tag
            val urlBuilder = Z_2.B(apiKey)
            // An empty or missing tag selects a default host: a name exactly equal to "cn" picks
            // the .com.cn host and any other name picks the .com host. A non-empty tag is used as
            // the full URL, and a malformed one makes URL throw.
            if (tag.isNullOrEmpty()) {
                urlBuilder.B(
                    if ("cn".equals(name, false)) URL("https://productcat.raltano.com.cn") else URL(
                        "https://productcat.raltano.com"
                    )
                )
            } else {
                urlBuilder.B(URL(tag))
            }
            opt.imageUrl?.let { urlBuilder.Z(it) }
            opt.minCount?.let { urlBuilder.B(it) }
            opt.maxCount?.let { urlBuilder.n(it) }
            opt.categoryId?.let { urlBuilder.r(it) }
            opt.cacheKey?.let { urlBuilder.B(it) }
            opt.productId?.let { urlBuilder.n(it) }
            // B(context) returns the Z_2 kept in productCat, so the resize values below are set on
            // that client rather than on the builder.
            productCat = urlBuilder.B(it.shouldCache).B(context)
            opt.resizeWidth?.let { productCat.B(it) }
            opt.resizeHeight?.let { productCat.n(it) }
            // Hands this object to the client as a Z_2.n; the B and e overrides further down
            // forward to the listener.
            productCat.B(this)
        }
    }

    override fun setListener(listener: Listener?) {
        this.listener = listener
    }

    @Throws(JSONException::class)
    override fun parseBean(id: Int, jsonStr: String): BaseBean {
        // The id argument is assigned after parsing, so it wins over any id that fromJson set;
        // malformed JSON throws JSONException.
        val bean = ImageRequest().fromJson(JSONObject(jsonStr))
        bean.id = id
        return bean
    }

    override fun onBeanChanged(context: Context, bean: BaseBean, refresh: Boolean) {
        val request = n_2()
        request.B(bean.imId)
        val image = loadImage(context, bean)
        request.B(image)
        val buildRequest = request.n()
        // A zero or null limit or page counts as unset and is not sent; both calls are skipped if
        // n() returned null.
        bean.limit?.takeIf { it != 0 }?.let {
            buildRequest?.B(it)
        }
        bean.page?.takeIf { it != 0 }?.let {
            buildRequest?.n(it)
        }
        bean.country?.let {
            buildRequest?.B(it)
        }
        val rect = bean.searchBox
        // The box is applied to the image only when it is non-null and non-empty. It is sent as
        // the request rectangle only when imId is non-empty, using the image's Z() value and
        // falling back to toApiRect when the image or that value is null.
        if (rect != null && !rect.isEmpty()) {
            image?.B(rect.left, rect.top, rect.right, rect.bottom)
            val imId = bean.imId
            if (!imId.isNullOrEmpty()) {
                request.B(image?.Z() ?: toApiRect(rect))
            }
        }
        productCat.B(request, object : Z_2.n {
            override fun B(message: String?) {
                listener?.onSuccess(message, name)
            }

            override fun e() {
                listener?.onFailure(name)
            }

            override fun B(data: Y?) {
                // Passing context and bean lets toBean rescale the returned box and merge in the
                // original bean's fields.
                val refreshBean: BaseBean = toBean(context, data, bean)
                if (refresh) {
                    // With refresh set, the result is inserted as a new history row unless
                    // findById returns an object equal to the original bean, in which case the row
                    // is updated. A successful insert, where row is not -1, copies the new row id
                    // to both beans.
                    if (HistoryManager.findById(
                            context,
                            name,
                            refreshBean.id
                        ) != bean
                    ) {
                        val row: Int = HistoryDao.insert(context, refreshBean)
                        if (row != -1) {
                            bean.id = row
                            refreshBean.id = row
                        }
                    } else {
                        HistoryDao.update(context, refreshBean)
                    }
                }
                // The listener gets the result whether or not it was saved.
                listener?.onItem(refreshBean, name)
            }
        })
    }

    // Image source priority: local path, then raw data, then URI
    private fun loadImage(context: Context, bean: BaseBean): v? {
        // A bean that is not an ImageRequest, or a null resizeSettings, gives 0, which
        // resizeSettings maps to the default v.B.B.
        val settings = if (bean is ImageRequest) {
            bean.resizeSettings ?: 0
        } else {
            0
        }
        val resize = resizeSettings(settings, bean)
        var requestImage: v? = null
        bean.imagePath?.let {
            requestImage = v(it, resize)
        }
        if (requestImage == null) {
            bean.imageData?.let {
                requestImage = v(it, resize)
            }
        }
        if (requestImage != null) {
            return requestImage
        }
        val imageUrl = bean.imageUrl
        // A URI that fails is swallowed, so the method returns null; an empty string is never
        // tried.
        imageUrl?.let {
            try {
                if (it.isNotEmpty()) requestImage = v(context, Uri.parse(it), resize)
            } catch (e: Exception) {
            }
        }
        return requestImage
    }

    override fun onAction(context: Activity, listener: ClickListener?): Boolean {
        return productCat.B(context, listener)
    }

    override fun B(message: String?) {
        listener?.onSuccess(message, name)
    }

    override fun e() {
        listener?.onFailure(name)
    }

    override fun B(data: Y?) {
        // There is no context or source bean here, so the box is not rescaled (scale stays 1) and
        // nothing is merged.
        val bean: BaseBean = toBean(y = data)
        listener?.onItem(bean, name)
    }

    override fun refreshView() {
        productCat.B()
    }

    /**
     * Maps 2, 3 and 4 to fixed v.B values and 5 to a custom size. Any other value, including 0 and
     * 1, keeps v.B.B, and so does 5 when the bean is not an ImageRequest.
     */
    private fun resizeSettings(value: Int, bean: BaseBean): v.B {
        var resize = v.B.B
        when (value) {
            2 -> {
                resize = v.B.n
            }
            3 -> {
                resize = v.B.Z
            }
            4 -> {
                resize = v.B.r
            }
            5 -> {
                // custom size taken from the request itself
                val request = bean as? ImageRequest
                if (request != null) {
                    resize = v.B(
                        request.width,
                        request.height,
                        request.compressQuality
                    )
                }
            }
        }
        return resize
    }

    /**
     * Builds a fresh ImageRequest from the response. Every read uses a safe call, so a null y
     * yields an empty bean, which is merged with baseSource when one is given.
     */
    fun toBean(context: Context? = null, y: Y?, baseSource: BaseBean? = null): BaseBean {
        val bean = ImageRequest()
        var searchRect: Rect2? = null
        val dataY = y
        bean.sortField = dataY?.e()
        bean.reqId = dataY?.r()
        val variants = dataY?.Z()
        // Only the first variant's box is used. searchBox is assigned only when the variant list
        // is non-empty, and it stays null if that variant or its dimensions are null.
        if (variants != null && variants.size > 0) {
            val variant = variants[0]
            if (variant != null) {
                val dimensions = variant.B()
                if (dimensions != null) {
                    var scale = 1f
                    if (context != null && baseSource != null) {
                        val image = loadImage(context, baseSource)
                        if (image != null) {
                            scale = image.n()
                        }
                    }
                    // map the box back to the original image size
                    searchRect = createRect(
                        (dimensions.B() / scale).toInt(),
                        (dimensions.n() / scale).toInt(),
                        (dimensions.Z() / scale).toInt(),
                        (dimensions.r() / scale).toInt()
                    )
                }
            }
            bean.searchBox = searchRect
        }
        dataY?.E()?.let {
            bean.tagGroups = toTagGroups(it)
        }
        dataY?.n()?.forEach {
            val detail = toProduct(it)
            bean.items.add(detail)
        }
        // reqId and tagGroups are set again after merge, so non-null response values take
        // precedence over whatever merge copied from the source.
        if (baseSource != null) {
            bean.merge(baseSource)
            dataY?.r()?.let { bean.reqId = it }
            dataY?.E()?.let { bean.tagGroups = toTagGroups(it) }
        }
        return bean
    }

    companion object Converter {
        /**
         * Arguments reach Rect2 in the order received; toApiRect later reads them back as left,
         * top, right, bottom.
         */
        fun createRect(top: Int, right: Int, bottom: Int, left: Int): Rect2 {
            return Rect2(top, right, bottom, left)
        }

        fun toProduct(productSummary: a_2): ItemDetail {
            val item = ProductItem().apply {
                this.name = productSummary.B()
                this.thumbnail = productSummary.n()
                this.currency = productSummary.Z()
                // toMutableList builds a new list, so later edits to tags leave r()'s list
                // untouched.
                this.tags = productSummary.r().toMutableList()
                this.link = productSummary.e()
                this.category = productSummary.E()
                this.sku = productSummary.p()
                this.color = productSummary.Q()
                this.weight = productSummary.v()
                this.rating = productSummary.a()
                this.discount = productSummary.V()
                this.score = productSummary.w()
                this.stockStatus = productSummary.Y()
                this.description = productSummary.G()
                // Only the first entry of A() supplies author; an empty list gives an empty
                // string.
                this.author = if (productSummary.A().isNotEmpty()) productSummary.A()[0].B() else ""
                this.imageAlt = productSummary.D()
                this.size = productSummary.y()
                this.note = productSummary.F()
                this.detailUrl = productSummary.m()
                this.brand = productSummary.s()
                this.sellerName = productSummary.zj()
                this.listPrice = productSummary.GB()
                this.availability = productSummary.cH()
            }
            return item
        }

        /**
         * Produces one TagGroup per input entry, keeping both groups and tags in input order; an
         * empty input gives an empty list.
         */
        fun toTagGroups(tagGroups: List<s>): MutableList<TagGroup> {
            val groups = mutableListOf<TagGroup>()
            for (g in tagGroups) {
                val group = TagGroup()
                group.tagGroup = g.B
                for (t in g.n) {
                    val tag = TagGroup.Tag()
                    tag.tag = t.B
                    tag.score = t.n
                    tag.tagGroup = t.Z
                    tag.tagId = t.r
                    group.tags.add(tag)
                }
                groups.add(group)
            }
            return groups
        }

        fun toApiRect(rect: Rect2): Z {
            return Z(rect.left, rect.top, rect.right, rect.bottom)
        }
    }
}

/*
 * Holds one search record, converts it to and from flat JSON, and folds a newer record into an
 * older one. Null fields are left out of the JSON, so page, limit, time and id read back as 0 when
 * absent, and items, imageData and enabled are never written.
 */
package com.lorbelix.cache

import org.json.JSONException
import org.json.JSONObject

/**
 * 搜索记录
 */
open class BaseBean {
    var imId: String? = null
    var imagePath: String? = null
    var imageUrl: String? = null
        private set
    var searchBox: Rect2? = null
    var page: Int? = null
    var limit: Int? = null
        private set
    var country: String? = null
    var items: ArrayList<ItemDetail> = ArrayList()
        private set
    var time: Long = System.currentTimeMillis()     // 搜索时间
        private set
    /**
     * -1 means no row id; HistoryManager.findById returns null for it without querying.
     */
    var id: Int = -1
    var imageData: ByteArray? = null
        private set
    var enabled = false


    open fun clone(): Any {
        return copy()
    }

    @Throws(JSONException::class)
    open fun fromJson(jsonObject: JSONObject): BaseBean {
        imId = jsonObject.optString("imId", null)
        imagePath = jsonObject.optString("imagePath", null)
        imageUrl = jsonObject.optString("imageUrl", null)
        // toJson leaves searchBox out when null, so a missing one reads back as null.
        searchBox = jsonObject.optJSONObject("searchBox")?.let { Rect2().fromJson(it) }
        page = jsonObject.optInt("page")
        limit = jsonObject.optInt("limit")
        country = jsonObject.optString("country", null)
        time = jsonObject.optLong("time")
        id = jsonObject.optInt("id")
        return this
    }

    open fun toJson(): JSONObject {
        val result = JSONObject()
        result.put("imId", imId)
        result.put("imagePath", imagePath)
        result.put("imageUrl", imageUrl)
        searchBox?.apply { result.put("searchBox", toJson()) }
        result.put("page", page)
        result.put("limit", limit)
        result.put("country", country)
        result.put("time", time)
        result.put("id", id)
        return result
    }

    /**
     * Only non-null values from t replace the current ones, and an empty searchBox or a page or
     * limit of 0 is ignored. time and id always come from t, and items are appended, so merging
     * the same record twice lists its items twice.
     */
    open fun merge(t: BaseBean) {
        t.imId?.also { imId = it }
        t.imagePath?.also { imagePath = it  }
        t.imageUrl?.also { imageUrl = it}
        t.searchBox?.also { if(!it.isEmpty()) searchBox = it }
        t.page?.also { if(it != 0) page = it}
        t.limit?.also { if(it != 0) limit = it }
        t.country?.also { country = it}
        items.addAll(t.items)
        time = t.time
        id = t.id
    }

    /**
     * The copy shares the items list and the searchBox object with this record, and leaves out
     * imageData and enabled.
     */
    open fun copy(): BaseBean {
        val result = BaseBean()
        result.id = this.id
        result.imId = this.imId
        result.imagePath = this.imagePath
        result.imageUrl = this.imageUrl
        result.searchBox = this.searchBox
        result.page = this.page
        result.limit = this.limit
        result.country = this.country
        result.items = this.items
        result.time = this.time

        return result
    }

    /**
     * Two records match on id and searchBox alone; imagePath and the other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is BaseBean) {
            other.id == id && other.searchBox == searchBox
        } else {
            super.equals(other)
        }
    }

    companion object
}

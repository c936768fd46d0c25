/*
 * Describes one item attached to a search record; BaseBean keeps a list of them, though its own
 * JSON does not include them.
 */
package com.lorbelix.cache

import org.json.JSONException
import org.json.JSONObject

open class ItemDetail {
    var author: String? = null
    var name: String? = null
    var rating: Double? = null
    var price: Double? = null
    var currency: String? = null
    var discount: Double? = null
    var category: String? = null
    var description: String? = null
    var weight: Double? = null
    var brand: String? = null
    var color: String? = null               // 颜色
    var link: String? = null                // 链接
    var score: Double? = null
    var tags: List<String> = ArrayList()    // 标签
    var thumbnail: String? = null           // 缩略图
    var sku: String? = null
    var size: String? = null                // 尺码
    var note: String? = null                // 附注信息


    open fun clone(): Any {
        return copy()
    }

    /**
     * Ignores jsonObject and returns a new empty instance rather than filling this one.
     */
    @Throws(JSONException::class)
    open fun fromJson(jsonObject: JSONObject): ItemDetail {
        return ItemDetail().apply {

        }
    }

    /**
     * Writes none of the fields, so the result is always an empty object.
     */
    @Throws(JSONException::class)
    open fun toJson(): JSONObject {
        val result = JSONObject()

        return result
    }

    /**
     * Returns a blank instance; no field is copied.
     */
    open fun copy(): ItemDetail {
        val result = ItemDetail()

        return result
    }

    open fun merge(t: ItemDetail) {

    }

}

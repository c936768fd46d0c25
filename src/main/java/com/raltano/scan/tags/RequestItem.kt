/*
 * fromJson fills this object in place from the shared TEXT_FIELDS and NUMBER_FIELDS lists and then
 * returns the same object.
 */
package com.raltano.scan.tags

import com.lorbelix.cache.ItemDetail
import org.json.JSONObject

/**
 * An item of a search request read back from history: the fields ProductItem.toJson wrote.
 */
class RequestItem : ProductItem() {

    override fun fromJson(jsonObject: JSONObject): ItemDetail {
        // A missing text key sets the field to null instead of keeping its earlier value.
        TEXT_FIELDS.forEach { it.set(this, jsonObject.optString(it.name, null)) }
        // A number is set only when its key is present, so absent keys keep their current value,
        // and a value that is not numeric becomes NaN through optDouble.
        NUMBER_FIELDS.forEach { if (jsonObject.has(it.name)) it.set(this, jsonObject.optDouble(it.name)) }
        // Without a tags array, tags becomes an empty list.
        tags = jsonObject.optJSONArray("tags")?.let { tags -> List(tags.length()) { tags.optString(it) } }
            ?: ArrayList()
        return this
    }
}

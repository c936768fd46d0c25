/*
 * toJson walks two lists of property references and uses each property's name as its key, so
 * "stockStatus" is written under "stockStatus". A property added to TEXT_FIELDS or NUMBER_FIELDS
 * is written here and read back by RequestItem.fromJson with no other change. listPrice is in
 * neither list; its value travels under "price".
 */
package com.raltano.scan.tags

import com.lorbelix.cache.ItemDetail
import org.json.JSONArray
import org.json.JSONObject

/**
 * A product from the search service: ItemDetail's fields plus the service's own. listPrice is the
 * item's price. toJson writes every field, so an item kept in history reads back whole
 * (RequestItem).
 */
open class ProductItem : ItemDetail() {
    var stockStatus: String? = null
    var imageAlt: String? = null
    var detailUrl: String? = null
    var sellerName: String? = null
    /**
     * Has no storage of its own: setting listPrice to 9.5 makes price 9.5.
     */
    var listPrice: Double?
        get() = price
        set(value) { price = value }
    var availability: String? = null

    override fun toJson(): JSONObject {
        val result = JSONObject()
        // org.json's put with a null value removes the key, so unset fields are missing from the
        // JSON rather than stored as null.
        TEXT_FIELDS.forEach { result.put(it.name, it.get(this)) }
        NUMBER_FIELDS.forEach { result.put(it.name, it.get(this)) }
        result.put("tags", JSONArray(tags))
        return result
    }

    companion object {
        /**
         * Internal, so that RequestItem reads back exactly the keys this class writes.
         */
        internal val TEXT_FIELDS = listOf(
            ProductItem::author, ProductItem::name, ProductItem::currency, ProductItem::category,
            ProductItem::description, ProductItem::brand, ProductItem::color, ProductItem::link,
            ProductItem::thumbnail, ProductItem::sku, ProductItem::size, ProductItem::note,
            ProductItem::stockStatus, ProductItem::imageAlt, ProductItem::detailUrl,
            ProductItem::sellerName, ProductItem::availability
        )
        internal val NUMBER_FIELDS = listOf(
            ProductItem::rating, ProductItem::price, ProductItem::discount, ProductItem::weight,
            ProductItem::score
        )
    }
}

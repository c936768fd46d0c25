/*
 * Keeps one record per product id in a private preferences file named by the package name followed
 * by name. put and putAll write each purchase as a small JSON object holding its original JSON,
 * its signature and its renewal time in milliseconds. getPurchaseMap reads every record back into
 * PurchaseInfo objects keyed by product id. Writes go through apply, so they reach disk in the
 * background.
 */
package com.android.billing.compat.base

import android.content.Context
import org.json.JSONObject
import java.util.Date

/** The purchase JSON and signature of each product, kept in its own preferences file. */
class PurchaseCache(context: Context, name: String) {
    private val prefs = context.getSharedPreferences(context.packageName + name, Context.MODE_PRIVATE)

    fun put(productId: String, originalJson: String, signature: String) =
        put(productId, PurchaseInfo(originalJson, signature))

    fun putAll(records: Map<String, PurchaseInfo>) = records.forEach { (id, info) -> put(id, info) }

    private fun put(productId: String, info: PurchaseInfo) {
        // A purchase with no renewal time is stored as 0, and getPurchaseMap reads 0 back as no
        // renewal.
        val renewal = info.purchaseData.renewalTime?.time ?: 0L
        val value = JSONObject().put("json", info.originalJson).put("signature", info.signature).put("renewal", renewal)
        prefs.edit().putString(productId, value.toString()).apply()
    }

    fun clear() = prefs.edit().clear().apply()

    fun getProductIds(): MutableList<String> = prefs.all.keys.toMutableList()

    fun getPurchaseMap(): HashMap<String, PurchaseInfo> {
        val map = HashMap<String, PurchaseInfo>()
        for ((id, value) in prefs.all) {
            // A value that is not a string, or not JSON, is skipped instead of failing the whole
            // read.
            val record = runCatching { JSONObject(value as String) }.getOrNull() ?: continue
            val info = PurchaseInfo(record.optString("json"), record.optString("signature"))
            // Only a positive stored renewal restores the date; otherwise renewalTime stays null.
            record.optLong("renewal").takeIf { it > 0 }?.let { info.purchaseData.renewalTime = Date(it) }
            map[id] = info
        }
        return map
    }
}

/** A cached purchase: its JSON and signature, and the data read from the JSON. */
class PurchaseInfo(val originalJson: String, val signature: String) {
    /**
     * An empty JSON string is read as {}, which gives an empty productId and a purchaseTime of 0.
     */
    @JvmField
    val purchaseData = PurchaseData(JSONObject(originalJson.ifEmpty { "{}" }))
}

class PurchaseData(json: JSONObject) {
    @JvmField
    val productId: String = json.optString("productId")
    @JvmField
    val purchaseTime = Date(json.optLong("purchaseTime"))
    @JvmField
    var renewalTime: Date? = null
}

/*
 * Holds the settings of an image request and converts it to and from JSON, copies it, and merges
 * one request into another. toJson writes the fields, the tag groups and the inherited items.
 * fromJson reads them back, appends the groups and items, and then returns this. copy builds a new
 * request through merge and then sets every field directly. merge fills gaps and appends lists, so
 * repeated merges or parses add up entries rather than replace them.
 */
package com.raltano.scan.tags

import com.lorbelix.cache.BaseBean
import com.lorbelix.cache.ItemDetail
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ImageRequest : BaseBean() {

    var reqId: String? = null
    var resizeSettings: Int? = null
    var width = 0
    var height = 0
    var compressQuality = 0
    var sortField: String? = null

    var tagGroups: MutableList<TagGroup> = mutableListOf()

    /**
     * Delegates to copy, so a clone has its own tagGroups list but shares the TagGroup objects.
     */
    public override fun clone(): Any {
        return copy()
    }

    override fun copy(): BaseBean {
        val copy = ImageRequest()
        copy.merge(super.copy())
        copy.reqId = this.reqId
        copy.resizeSettings = this.resizeSettings
        copy.width = this.width
        copy.height = this.height
        copy.compressQuality = this.compressQuality
        copy.sortField = this.sortField
        // The copy gets its own tagGroups list holding the same groups.
        copy.tagGroups = this.tagGroups.toMutableList()
        return copy
    }

    override fun toJson(): JSONObject {
        val jsonObject = super.toJson()
        // org.json's put with a null value removes the key, so a null reqId or resizeSettings is
        // left out of the output.
        jsonObject.put(KEY_REQ_ID, reqId)
        jsonObject.put(KEY_RESIZE_SETTINGS, resizeSettings)
        jsonObject.put(KEY_WIDTH, width)
        jsonObject.put(KEY_HEIGHT, height)
        jsonObject.put(KEY_COMPRESS_QUALITY, compressQuality)

        // Empty tag groups and empty items are omitted rather than written as empty arrays.
        if (tagGroups.size > 0) {
            jsonObject.put(KEY_TAG_GROUP, tagGroups.map { tagGroup -> tagGroup.toJson() })
        }

        if (items.size > 0) {
            jsonObject.put(KEY_LIST, items.map { item -> item.toJson() })
        }

        return jsonObject
    }

    /**
     * Only a source that is also an ImageRequest contributes the request fields.
     */
    override fun merge(t: BaseBean) {
        super.merge(t)
        if (t is ImageRequest) {
            if (t.reqId != null) {
                this.reqId = t.reqId
            }
            // A zero or null resizeSettings in the source never overwrites the current value, but
            // width, height and compressQuality are always overwritten, even by 0.
            if (t.resizeSettings != null && t.resizeSettings != 0) {
                this.resizeSettings = t.resizeSettings
            }
            this.width = t.width
            this.height = t.height
            this.compressQuality = t.compressQuality

            // Groups are appended, not deduplicated: merging a source with [a, b] into one holding
            // [a] yields [a, a, b].
            this.tagGroups.addAll(t.tagGroups)
        }
    }

    /**
     * Fields are assigned after the super result is merged, so the values in this JSON win over
     * those from the merge.
     */
    @Throws(JSONException::class)
    override fun fromJson(jsonObject: JSONObject): BaseBean {
        merge(super.fromJson(jsonObject))
        reqId = jsonObject.optString(KEY_REQ_ID, null)
        // optInt gives 0 for a missing key, so resizeSettings becomes 0 rather than null after
        // parsing.
        resizeSettings = jsonObject.optInt(KEY_RESIZE_SETTINGS)
        width = jsonObject.optInt(KEY_WIDTH)
        height = jsonObject.optInt(KEY_HEIGHT)
        compressQuality = jsonObject.optInt(KEY_COMPRESS_QUALITY)

        val tagGroups = jsonObject.optJSONArray(KEY_TAG_GROUP)
        if (tagGroups != null) {
            for (i in 0 until tagGroups.length()) {
                val item = tagGroups.optJSONObject(i)
                if (item != null) {
                    this.tagGroups.add(TagGroup().parseJson(item))
                }
            }
        } else {
            // try to parse as string
            try {
                // This fallback handles a value that is not a JSONArray, such as text holding an
                // array. If parsing fails, the list is left as it was, and entries that are not
                // objects are skipped.
                val obj: Any? = jsonObject.opt(KEY_TAG_GROUP)
                if (obj != null) {
                    val jsonArray = JSONArray(obj.toString())
                    for (i in 0 until jsonArray.length()) {
                        val item = jsonArray.optJSONObject(i)
                        if (item != null) {
                            this.tagGroups.add(TagGroup().parseJson(item))
                        }
                    }
                }
            } catch (e: Exception) {
                // do nothing
            }

        }

        // Parsed items are appended to the inherited items list, which is not cleared first.
        val list = jsonObject.optJSONArray(KEY_LIST)
        if (list != null) {
            for (i in 0 until list.length()) {
                val item = list.optJSONObject(i)
                if (item != null) {
                    this.items.add(RequestItem().fromJson(item))
                }
            }
        }else{
            // try to parse as string
            try {
                val obj: Any? = jsonObject.opt(KEY_LIST)
                if (obj != null) {
                    val jsonArray = JSONArray(obj.toString())
                    for (i in 0 until jsonArray.length()) {
                        val item = jsonArray.optJSONObject(i)
                        if (item != null) {
                            items.add(RequestItem().fromJson(item))
                        }
                    }
                }
            } catch (e: Exception) {
                // do nothing
            }

        }

        return this
    }

    companion object {
        const val KEY_REQ_ID = "reqId"
        const val KEY_RESIZE_SETTINGS = "resizeSettings"
        const val KEY_WIDTH = "width"
        const val KEY_HEIGHT = "height"
        const val KEY_COMPRESS_QUALITY = "compressQuality"
        const val KEY_TAG_GROUP = "tagGroups"
        const val KEY_LIST = "list"
    }

}

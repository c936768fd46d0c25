/*
 * Holds a named group of scored tags and converts it to and from JSON. parseJson fills an existing
 * instance and appends to its tag list, and toJson writes it back. copy and clone return a new
 * group that keeps the same tag list, while Tag's copy duplicates all four fields.
 */
package com.raltano.scan.tags

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TagGroup : Cloneable {
    var tagGroup: String? = null
    var tags: MutableList<Tag> = mutableListOf()
        private set

    class Tag : Cloneable {
        var tag: String? = null
        var score: Double = 0.0
        var tagGroup: String? = null
        var tagId: String? = null

        public override fun clone(): Any {
            return copy()
        }

        fun parseJson(jsonObject: JSONObject): Tag {
            this.tag = jsonObject.optString("tag", null)
            // A missing or non-numeric score gives NaN, which toJson then leaves out.
            this.score = jsonObject.optDouble("score")
            this.tagGroup = jsonObject.optString("tagGroup", null)
            this.tagId = jsonObject.optString("tagId", null)
            return this
        }

        @Throws(JSONException::class)
        fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            // JSONObject.put with a null value removes the key, so null fields are absent from the
            // output rather than written as null.
            jsonObject.put("tag", this.tag)
            if (!this.score.isNaN()) {
                jsonObject.put("score", this.score)
            }
            jsonObject.put("tagGroup", this.tagGroup)
            jsonObject.put("tagId", this.tagId)
            return jsonObject
        }

        fun copy(): Tag {
            val tagCopy = Tag()
            tagCopy.tag = tag
            tagCopy.score = score
            tagCopy.tagGroup = tagGroup
            tagCopy.tagId = tagId
            return tagCopy
        }

        companion object
    }

    public override fun clone(): Any {
        return copy()
    }

    /**
     * Tags are appended rather than replaced, so parsing twice into one instance duplicates them;
     * array entries that are not objects are skipped.
     */
    fun parseJson(jsonObject: JSONObject): TagGroup {
        tagGroup = jsonObject.optString("tagGroup", null)
        val array = jsonObject.optJSONArray("tags")
        if (array != null) {
            for (i in 0 until array.length()) {
                val jObject = array.optJSONObject(i)
                if (jObject != null) {
                    tags.add(Tag().parseJson(jObject))
                }
            }
        }
        // If the string holds anything other than a JSON array, or tags is an object, the
        // exception is swallowed and tags keep their current contents.
        if (array == null) {
            // "tags" may also arrive as a JSON array encoded in a string
            try {
                val tagObject = jsonObject.opt("tags")
                if (tagObject != null) {
                    val arr = JSONArray(tagObject.toString())
                    for (i in 0 until arr.length()) {
                        val jObject = arr.optJSONObject(i)
                        if (jObject != null) {
                            tags.add(Tag().parseJson(jObject))
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return this
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("tagGroup", this.tagGroup)
        // An empty list omits the tags key, which parseJson reads back as no tags.
        if (this.tags.isNotEmpty()) {
            jsonObject.put("tags", tags.map { it.toJson() })
        }
        return jsonObject
    }

    // Shallow copy: the tag list is shared with the original
    fun copy(): TagGroup {
        val group = TagGroup()
        group.tagGroup = tagGroup
        group.tags = tags
        return group
    }

    companion object
}

/*
 * Integer rectangle given by its four edges, serialized to JSON with one key per edge and compared
 * edge by edge.
 */
package com.lorbelix.cache

import org.json.JSONException
import org.json.JSONObject

class Rect2(var left: Int = 0, var top: Int = 0, var right: Int = 0, var bottom: Int = 0){
    fun clone(): Any {
        return copy()
    }

    /**
     * Fills this rectangle in place and returns it; a missing key reads as 0.
     */
    fun fromJson(jsonObject: JSONObject): Rect2 {
        left = jsonObject.optInt("left")
        top = jsonObject.optInt("top")
        right = jsonObject.optInt("right")
        bottom = jsonObject.optInt("bottom")
        return this
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jo = JSONObject()
        jo.put("left", left)
        jo.put("top", top)
        jo.put("right", right)
        jo.put("bottom", bottom)
        return jo
    }

    fun copy() = Rect2(left, top, right, bottom)

    /**
     * Empty when it has no area, e.g. (0,0,0,0) or (5,0,5,10), while (0,0,10,5) is not.
     */
    fun isEmpty() = left >= right || top >= bottom

    override fun equals(other: Any?): Boolean {
        return if (other is Rect2) {
            left == other.left && top == other.top && right == other.right && bottom == other.bottom
        } else super.equals(other)
    }

    companion object
}

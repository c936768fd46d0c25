/*
 * setCallback adapts a typed callback to the base one. Request failures become ErrorMsg code -1.
 * The body is parsed as a JSONObject and handed by reflection to type's (JSONObject) constructor.
 */
package com.server.request

import org.json.JSONObject

/**
 * A ServerRequest whose answer is read into [type], which takes the answer's JSON object in its
 * constructor.
 */
class TypedRequest<T>(url: String, private val type: Class<T>) : ServerRequest(url) {

    fun setCallback(callback: com.server.request.ResponseCallback<T>): TypedRequest<T> {
        setCallback(object : ServerRequest.ResponseCallback {
            override fun onError(e: Exception?) {
                callback.onError(ErrorMsg(-1, e?.message))
            }

            override fun onData(r: String?) {
                val data = try {
                    // A null body (parsed as ""), invalid JSON, a missing constructor or a
                    // constructor that throws all end as ErrorMsg -2 with the exception's message.
                    type.getConstructor(JSONObject::class.java).newInstance(JSONObject(r ?: ""))
                } catch (e: Exception) {
                    callback.onError(ErrorMsg(-2, e.message))
                    return
                }
                // Only a constructed object gets here, so data is never null.
                callback.onResult(Result(data))
            }
        })
        return this
    }
}

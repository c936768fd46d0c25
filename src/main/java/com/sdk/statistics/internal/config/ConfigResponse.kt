/*
 * Both values are read once, in the constructor.
 */
package com.sdk.statistics.internal.config

import org.json.JSONObject

/**
 * The statistics server's upload setting: type 1 uploads as often as allowed, type 2 every
 * delaySeconds.
 */
class ConfigResponse(json: JSONObject) {
    /**
     * A missing type reads as 0, which is neither of the two modes.
     */
    val type: Int = json.optInt("type")
    /**
     * has() keeps an absent key, which becomes null, apart from an explicit 0.
     */
    val delaySeconds: Int? = if (json.has("delaySeconds")) json.optInt("delaySeconds") else null
}

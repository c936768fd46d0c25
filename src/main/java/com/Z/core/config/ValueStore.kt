/*
 * Wraps a ConcurrentHashMap with operator access; get and delete return null for absent keys, and
 * stored values cannot be null.
 */
package com.Z.core.config

import java.util.concurrent.ConcurrentHashMap

class ValueStore {
    private val map = ConcurrentHashMap<String, Any>()

    operator fun get(key: String) = if (map.containsKey(key)) map[key] else null

    operator fun set(key: String, value: Any) {
        map[key] = value
    }

    operator fun contains(key: String) = map.containsKey(key)

    fun delete(key: String) = map.remove(key)
}

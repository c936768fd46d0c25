/*
 * Static lookups that return null and false whatever key is given.
 */
package com.Z.core

open class StubConfig {
    companion object {
        fun getValue(key: String): String? = null
        fun isEnabled(): Boolean = false
    }
}

/*
 * Reads one integer system property by reflection and falls back to a default.
 */
package com.galtevik.scanner.utils

/** Reads Android system properties (android.os.SystemProperties, hidden from apps). */
object SystemPropertyUtils {

    /** The property [key] as an Int, or [def] when it is unset or can't be read. */
    fun getInt(key: String, def: Int): Int = try {
        // getInt is static, so invoke takes a null receiver; any failure, including a bad cast,
        // returns def.
        Class.forName("android.os.SystemProperties")
            .getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            .invoke(null, key, def) as Int
    } catch (e: Exception) {
        def
    }
}

/*
 * Builds log tags.
 */
package com.galtevik.scanner.utils

import com.android.absbase.utils.DebugUtils

object LogUtils {

    /**
     * With simpleName true in a debuggable build, returns "TAG_TEST" plus the tag, or "TAG_TEST"
     * alone if tag is null; otherwise returns the class's fully qualified name.
     */
    fun buildTag(clazz: Class<*>, simpleName: Boolean = true, tag: String? = null): String {
        return if (simpleName && DebugUtils.isDebuggable()) "TAG_TEST" + (tag ?: "") else clazz.name
    }
}

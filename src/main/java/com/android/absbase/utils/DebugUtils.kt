/*
 * Reads the debuggable flag from the application info once and caches it. A missing application
 * info counts as not debuggable.
 */
package com.android.absbase.utils

import android.content.pm.ApplicationInfo
import com.android.absbase.AppContext

object DebugUtils {
    private var debuggable: Boolean? = null
    @JvmStatic
    fun isDebuggable(): Boolean {
        if (debuggable == null) {
            val applicationInfo = AppContext.appContext.applicationInfo
            debuggable = (applicationInfo != null
                    && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }
        return debuggable!!
    }
}

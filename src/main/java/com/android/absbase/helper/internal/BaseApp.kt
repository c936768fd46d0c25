package com.android.absbase.helper.internal

import com.android.absbase.AppContext

object BaseApp {
    /** The application context, or null before AppContext knows it. */
    @JvmStatic
    fun getInstance(): Any? = runCatching { AppContext.getAppContext() }.getOrNull()
}

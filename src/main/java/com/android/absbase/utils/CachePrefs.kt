/*
 * Builds a private SharedPreferences file name from the app package, a scope and a caller name,
 * then opens it through the context. The public entry always uses the global scope.
 */
package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.File

/**
 * Opens private shared preferences named by package, scope and file name.
 */

object CachePrefs {
    private const val cacheName = "cache"
    private var defaultName = "preference"
    private var globalScope = "global"

    @JvmStatic
    fun getPreferences(context: Context, name: String?): SharedPreferences {
        // Passing 0 as the time is what selects globalScope instead of a converted time.
        return openPreferences(context, 0, name)
    }

    private fun openPreferences(
            context: Context, time: Long, name: String?
    ): SharedPreferences {
        // path separators are escaped so the name stays a single file name
        val fileName = (
                if (name == null || name.isEmpty())
                    defaultName
                else
                    name
        ).replace(Regex(File.separator), "%2F")
        val scopeName = if (time == 0L) globalScope else StringConverter.convert(
                time.toString()
        )
        // For package app.pkg, time 0 and name "a/b", the file is app.pkg_global_a%2Fb. A null or
        // empty name uses preference instead.
        return context.getSharedPreferences(
                (context.packageName + '_'
                        + scopeName) + '_'
                        + fileName,
                Context.MODE_PRIVATE
        )
    }
}

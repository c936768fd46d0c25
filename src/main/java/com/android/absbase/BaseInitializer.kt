/*
 * init accepts a context and returns Unit at once; calling it repeatedly has no effect.
 */
package com.android.absbase

import android.content.Context

/**
 * Runs once from AppContext.initialize, after the context is set. The base layer has nothing
 * else to start: its receivers register when first used.
 */
object BaseInitializer {
    @JvmStatic
    fun init(context: Context) = Unit
}

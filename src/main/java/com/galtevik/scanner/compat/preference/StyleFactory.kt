/*
 * Creates a style object by reflection from its class, fills it from the given attributes, and
 * returns it typed as the requested class. The class must have a public no-argument constructor
 * and implement StyleCompat.
 */
package com.galtevik.scanner.compat.preference

import android.content.Context
import android.util.AttributeSet

object StyleFactory {
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <T> createStyle(styleAttrs: IntArray, clazz : Class<T>, context: Context,
                                attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): T? {
        // newInstance throws the declared exceptions if the constructor cannot be used, and the
        // StyleCompat cast throws if the class does not implement it.
        val style = clazz.newInstance() as StyleCompat
        style.applyAttributes(context, attrs, defStyleAttr, defStyleRes)
        return style as? T
    }
}

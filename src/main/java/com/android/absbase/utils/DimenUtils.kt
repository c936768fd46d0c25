package com.android.absbase.utils

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.android.absbase.AppContext

/**
 * Reads the app's resources through the application context.
 */
object DimenUtils {

    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun getString(resId: Int): String = AppContext.getAppContext().getString(resId)

    @JvmStatic
    fun getDimension(resId: Int): Float = AppContext.getAppContext().resources.getDimension(resId)

    @JvmStatic
    fun getDimen(resId: Int) = getDimension(resId)

    @JvmStatic
    fun getColor(resId: Int): Int = ContextCompat.getColor(AppContext.getAppContext(), resId)

    @JvmStatic
    fun getDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(AppContext.getAppContext(), resId)
}

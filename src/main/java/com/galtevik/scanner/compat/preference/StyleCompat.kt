package com.galtevik.scanner.compat.preference

import android.content.Context
import android.util.AttributeSet

/**
 * A style that reads its values from a view's attributes. StyleFactory makes one through its
 * no-argument constructor and hands it the attributes.
 */
interface StyleCompat {
    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
}

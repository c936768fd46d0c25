package com.galtevik.scanner.ui.widget

import android.view.View
import android.view.ViewTreeObserver
import com.android.absbase.utils.ScreenUtils

/**
 * Sets the view's width to the screen width once, before its first draw.
 */
class FitWidthOnPreDraw(private val view: View) : ViewTreeObserver.OnPreDrawListener {
    /**
     * Removes itself first so it runs only once; returning false cancels this frame so the new
     * width applies on the next pass.
     */
    override fun onPreDraw(): Boolean {
        val observer = view.viewTreeObserver
        observer?.removeOnPreDrawListener(this)
        view.layoutParams?.apply {
            width = ScreenUtils.getScreenWidth()
        }

        return false
    }
}

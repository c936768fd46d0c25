/*
 * A frame layout with only show and hide, which switch its own visibility between visible and
 * gone.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The paywall's loading overlay (root of loading_billing_view), shown while prices load. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        // Gone rather than invisible, so the view takes no layout space.
        visibility = GONE
    }
}

package com.android.absbase.ui.widget.loading

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ProgressBar

/** An endless progress view that draws the given renderer. */
class LoadingView(context: Context) : ProgressBar(context) {
    fun setLoadingRenderer(renderer: Drawable) {
        indeterminateDrawable = renderer
    }
}

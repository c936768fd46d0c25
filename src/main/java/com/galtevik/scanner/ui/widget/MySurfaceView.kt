/*
 * A SurfaceView subclass with the four standard view constructors, usable from code or XML
 * layouts. Its visibility, attach and detach callbacks each pass straight to SurfaceView, so
 * surface handling follows the platform behaviour unchanged.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class MySurfaceView : SurfaceView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}

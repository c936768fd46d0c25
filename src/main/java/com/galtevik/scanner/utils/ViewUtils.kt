/*
 * Extension helpers for detaching a view and building layout params that match its parent's type.
 */
package com.galtevik.scanner.utils

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Does nothing when the view has no parent or the parent is not a ViewGroup.
 */
internal fun View.removeByParent() {
    (parent as? ViewGroup)?.let {
        it.removeView(this)
    }
}

/**
 * The specific layout types are checked before plain ViewGroup, since they are all ViewGroups; a
 * subclass matches its nearest listed base. With no ViewGroup parent the fallback lambda is used,
 * or null is returned if none is given.
 */
internal fun View.generateLayoutParams(
    width: Int,
    height: Int,
    generateDefaultLayoutParams: ((width: Int, height: Int) -> ViewGroup.LayoutParams?)? = null
) : ViewGroup.LayoutParams ?= when(parent) {
    is LinearLayout -> LinearLayout.LayoutParams(width, height)
    is RelativeLayout -> RelativeLayout.LayoutParams(width, height)
    is FrameLayout -> FrameLayout.LayoutParams(width, height)
    is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height)
    is ViewGroup -> ViewGroup.LayoutParams(width, height)
    else -> generateDefaultLayoutParams?.invoke(width, height)
}

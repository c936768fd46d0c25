/*
 * A one-shot pre-draw hook that stores the view's top edge on screen as the camera preview offset,
 * with x fixed at 0.
 */
package com.galtevik.scanner.ui

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

internal class CameraPointPreDrawListener(
    private val view: View,
    private val fragment: CaptureFragment
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removes itself first, so later frames don't reset the offset.
        view.viewTreeObserver?.removeOnPreDrawListener(this)
        val frameRect = Rect()
        view.getGlobalVisibleRect(frameRect)
        val point = Point(0, frameRect.top)
        fragment.cameraManager.previewOffset = point
        // Returning false cancels this drawing pass.
        return false
    }
}

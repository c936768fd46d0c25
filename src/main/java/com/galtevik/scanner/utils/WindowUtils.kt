/*
 * Makes a window draw edge to edge beneath a transparent status bar.
 */
package com.galtevik.scanner.utils

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

object WindowUtils {

    /** Lays the window out under a transparent status bar, as the screens without a bar do. */
    @JvmStatic
    fun setupWindow(window: Window) {
        // statusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Content is laid out behind the status bar; the stable flag keeps the insets fixed as
        // bars show or hide.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Same as setupWindow.
     */
    @JvmStatic
    fun adjustWindow(window: Window) = setupWindow(window)
}

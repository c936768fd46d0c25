/*
 * Base activity that hides the support action bar once creation finishes and lets a screen request
 * window features by number.
 */
package com.galtevik.scanner.ui

import android.os.Bundle
import com.android.absbase.ui.BaseActivity

/**
 * Base of the app's screens: no action bar over the content.
 */
open class NoBarBaseActivity : BaseActivity() {

    // after onCreate, so that a screen can still request window features there (setWindowMode)
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // When the theme gives no action bar, supportActionBar is null and nothing happens.
        supportActionBar?.hide()
    }

    /**
     * Requests a window feature (android.view.Window.FEATURE_*, e.g. 1 = FEATURE_NO_TITLE);
     * call it before setContentView.
     */
    fun setWindowMode(mode: Int) {
        supportRequestWindowFeature(mode)
    }

    /**
     * Same as setWindowMode.
     */
    fun setupWindow(mode: Int) = setWindowMode(mode)
}

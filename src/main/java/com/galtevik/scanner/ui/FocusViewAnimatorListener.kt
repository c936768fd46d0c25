/*
 * Ties the fragment's focus view to an animation, showing it when the animation starts and hiding
 * it when it ends.
 */
package com.galtevik.scanner.ui

import android.animation.Animator
import android.view.View

class FocusViewAnimatorListener(
    private val fragment: CaptureFragment
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {

    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so a cancelled animation hides the view
     * too. A null focus view is skipped.
     */
    override fun onAnimationEnd(animation: Animator) {
        fragment.focusView?.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {
        fragment.focusView?.visibility = View.VISIBLE
    }

}

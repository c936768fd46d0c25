/*
 * A full-size loading overlay that fills itself from layout_detecting after inflation and shows a
 * percentage that only rises. Each time the current Lottie animation ends, it switches to a
 * looping one. hide() cancels both animations and also runs on detach. The close button forwards
 * to loadingListener, and touches are consumed so nothing beneath reacts.
 */
package com.galtevik.scanner.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.utils.Dispatcher
import com.galtevik.scanner.R

/**
 * Loading overlay with a Lottie animation, a progress percentage and a close button.
 */
class ScanItemLoadingAnimationView @JvmOverloads constructor(context: Context, set: AttributeSet? = null)
    : FrameLayout(context, set) {
    private var progressText: TextView? = null
    private lateinit var mAnimView: LottieAnimationView
    private lateinit var close: ImageView
    /**
     * The last percentage applied by a posted runnable; setProgress compares new values against
     * it.
     */
    private var progress: Int = 0
    private var progressAnimator: ValueAnimator? = null
    private var hidden = false
    private var defaultAlpha = 80
    var loadingListener: LoadingListener? = null

    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        // After a play finishes, switches to the looping asset from images/; a view already GONE
        // is left stopped.
        override fun onAnimationEnd(animation: Animator) {
            if (visibility == View.GONE) {
                return
            }
            mAnimView.setImageAssetsFolder("images/")
            mAnimView.setAnimation("aiscan_loading.json")
            mAnimView.loop(true)
            mAnimView.playAnimation()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(R.layout.layout_detecting, this)
        progressText = findViewById<TextView>(R.id.progress_text)
        mAnimView = findViewById<LottieAnimationView>(R.id.anim_view)
        mAnimView.addAnimatorListener(animatorListener)
        close = findViewById<ImageView>(R.id.close)
        close.setOnClickListener { loadingListener?.onCloseRequested() }
        findViewById<View>(R.id.rl_content)?.let { c ->
            c.viewTreeObserver.addOnPreDrawListener(FitWidthOnPreDraw(c))
        }
    }

    fun hide() {
        visibility = View.GONE
        hidden = true
        // Removing the listener first means no later end callback can restart the loop.
        mAnimView.removeAnimatorListener(animatorListener)
        mAnimView.cancelAnimation()
        progressAnimator?.cancel()
        progressAnimator?.removeAllUpdateListeners()
    }

    fun setTextColor(color: Int) {
        progressText?.setTextColor(color)
    }

    fun setProgress(progress: Int) {
        // Drops values below the last applied one or above 100. For example, after 40 a call with
        // 30 or 101 does nothing, while 40 again passes. Because the comparison uses the value
        // from the last runnable that ran, calls still queued are not counted.
        if (progress < this.progress || progress > 100) {
            return
        }

        Dispatcher.post(Runnable {
            this.progress = progress
            progressText?.text = "$progress%"
        }, 0L, 1)

        // At 100, the progress animator, if there is one, is stopped and its update listeners are
        // removed.
        if (progress == 100) {
            progressAnimator?.cancel()
            progressAnimator?.removeAllUpdateListeners()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hide()
    }

    /**
     * Consumes every touch so taps do not reach views under the overlay.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = true

    fun interface LoadingListener {
        fun onCloseRequested()
    }
}

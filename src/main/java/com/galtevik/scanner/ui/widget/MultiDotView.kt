/*
 * Shows short-lived dots at random positions inside a margin: one background thread loops while
 * running, posting a dot to the UI thread and then sleeping a random interval between
 * animIntervalStart and animIntervalEnd milliseconds. Each dot scales up, fades out and removes
 * itself when its animation ends. hide() ends the loop and keeps the executor, while stop() also
 * shuts the executor down.
 */
package com.galtevik.scanner.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.AbsoluteLayout
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.R
import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class MultiDotView(
    context: Context?,
    attrs: AttributeSet?
) : AbsoluteLayout(context, attrs) {

    private var maxX: Int = 0
    private var maxY: Int = 0
    private var minX: Int = 0
    private var minY: Int = 0
    private val dotSize = ScreenUtils.dpToPx(18f)
    private val margin = ScreenUtils.dpToPx(60f)
    var animIntervalStart = 60//动画间隔
    var animIntervalEnd = 300//动画间隔
    var dotDrawable = R.drawable.bg_round_white
    private var running: AtomicBoolean = AtomicBoolean(false)
    private val random = Random()
    /**
     * A single worker thread; tasks the executor rejects are dropped without an exception.
     */
    private val executor = ThreadPoolExecutor(
        1, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), ThreadPoolExecutor.DiscardPolicy()
    )

    constructor(context: Context?) : this(context, null)

    /**
     * Leaves margin on every side plus room for a whole dot; e.g. width 1080, margin 180 and dot
     * 54 give x from 180 to 846.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        minX = margin
        maxX = measuredWidth - margin - dotSize
        minY = margin
        maxY = measuredHeight - margin - dotSize
    }

    fun start() {
        visibility = View.VISIBLE
        running.set(true)
        executor.execute {
            while (running.get()) {
                animateDot()
                // With the defaults, nextInt(241) + 60 gives 60 to 300 ms.
                SystemClock.sleep((random.nextInt(spanOf(animIntervalEnd, animIntervalStart)) + animIntervalStart).toLong())
            }
        }
    }

    fun hide() {
        visibility = View.INVISIBLE
        removeAllViews()
        running.set(false)
    }

    fun stop() {
        running.set(false)
        removeAllViews()
        executor.shutdown()
    }

    private fun animateDot() {
        // Views may only be added on the UI thread, so the worker posts this work.
        post {
            val dot = addDot()
            val alpha = ObjectAnimator.ofFloat(dot, "alpha", 1f, 0f)
            alpha.duration = 500
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                dot,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
            )
            scale.duration = 1000
            val set = AnimatorSet()
            // Scale runs 0–1000 ms and alpha 400–900 ms, so the dot is removed when the scale
            // ends.
            set.play(scale)
            set.play(alpha).after(400)
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(dot)
                }
            })
            set.start()
        }
    }

    private fun addDot(): View {
        val view = View(context)
        view.background = view.resources.getDrawable(dotDrawable)
        val pos = randomPosition()
        addView(view,
            LayoutParams(dotSize, dotSize, pos.first, pos.second)
        )
        return view
    }

    private fun randomPosition(): Pair<Int, Int> {
        val x = random.nextInt(spanOf(maxX, minX)) + minX
        val y = random.nextInt(spanOf(maxY, minY)) + minY
        return Pair(x, y)
    }

    /**
     * Inclusive size of the range from i2 to i1, which nextInt needs positive; an empty or
     * reversed range falls back to 200, placing values up to 199 past the minimum.
     */
    private fun spanOf(i1: Int, i2: Int): Int {
        var res = i1 - i2 + 1
        if (res <= 0) {
            res = 200
        }
        return res
    }
}

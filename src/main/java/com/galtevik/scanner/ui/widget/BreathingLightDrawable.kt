/*
 * Draws a pulsing ring that grows from the centre while fading out, restarting every 1200 ms
 * forever. start() builds a ValueAnimator whose value runs from 0 to 1; each frame sets radius to
 * that fraction of half the square bounds and alpha from 255 down to 0, then invalidates so draw()
 * renders the frame. onBoundsChange() squares the incoming rect and restarts the animation, so the
 * maximum radius follows the new size. draw() paints a stroked circle with the shared paint, or an
 * icon sized to the radius if one is set.
 */
package com.galtevik.scanner.ui.widget

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

/**
 * A helper for making breathing light effect.
 */
class BreathingLightDrawable : Drawable(), Animatable {

    private val paintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // -0x1 is the colour int with every bit set, which is opaque white.
            color = -0x1
            style = Paint.Style.STROKE
            strokeWidth = 5.0f
        }
    }

    private var animator: ValueAnimator? = null

    private var radius = 0

    private var iconDrawable: Drawable? = null
    private var overlayDrawable: Drawable? = null

    private var overlayInset: Int = 0
    private var startDelay = 0

    private val bounds = Rect()

    override fun draw(canvas: Canvas) {
        if (iconDrawable == null) {
            canvas.drawCircle(
                bounds.centerX().toFloat(),
                bounds.centerY().toFloat(),
                radius.toFloat(),
                paint
            )
        } else {
            iconDrawable!!.setBounds(
                bounds.centerX() - radius,
                bounds.centerY() - radius,
                bounds.centerX() + radius,
                bounds.centerY() + radius
            )
            // The icon takes its alpha from the paint, so it fades the same way the plain circle
            // would.
            iconDrawable!!.alpha = alpha
            iconDrawable!!.draw(canvas)
        }

        if (overlayDrawable != null) {
            overlayDrawable!!.setBounds(
                bounds.left + overlayInset, bounds.top + overlayInset,
                bounds.right - overlayInset, bounds.bottom - overlayInset
            )
            overlayDrawable!!.draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getAlpha(): Int {
        return paint.alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // A 200x100 rect centred at (100,50) gives radius 50 and becomes (50,0,150,100), so the
        // circle always fits the shorter side.
        this.bounds.set(squareBounds(bounds))
        // stop() is needed first, because start() returns early while running and would keep the
        // old maxRadius.
        if (isRunning) {
            stop()
        }
        start()
    }

    private fun squareBounds(bd: Rect): Rect {
        val w = bd.width()
        val h = bd.height()
        val cX = bd.centerX()
        val cY = bd.centerY()
        val radius = Math.min(w, h) / 2

        return Rect(cX - radius, cY - radius, cX + radius, cY + radius)
    }

    override fun start() {
        if (isRunning) return

        // This is captured once per animator, so later size changes only take effect through the
        // restart in onBoundsChange().
        val maxRadius = bounds.width() / 2

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = this@BreathingLightDrawable.startDelay.toLong()
            duration = 1200
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                // This assignment goes through setAlpha() to the paint; at value 0.5 with width
                // 100 it gives alpha 127 and radius 25.
                alpha = ((1 - value) * 255).toInt()
                radius = (maxRadius * value).toInt()

                invalidateSelf()
            }
        }
        animator?.start()
    }

    override fun stop() {
        animator?.end()
    }

    override fun isRunning(): Boolean {
        return animator?.isRunning ?: false
    }

    private val paint: Paint
        get() = paintLazy.value
}

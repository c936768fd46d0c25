/*
 * Draws the image clipped to a rounded rectangle and, while an animator runs, paints a moving
 * gradient band over it. startShine drives shine from 0 to 1 every 1200 ms without end. stopShine
 * cancels the animator and sets shine to -1, which onDraw reads as "no band".
 */
package com.galtevik.scanner.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image with rounded corners that sweeps a light band across itself while its image loads. */
class ShineImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {
    private var radius = 0f
    private val clip = Path()
    private val shinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * -1 means no band; values from 0 to 1 give the band's progress across the view.
     */
    private var shine = -1f
    private var animator: ValueAnimator? = null

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        invalidate()
    }

    fun startShine() {
        // Cancels any earlier run, so only one animator updates shine.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1200L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { shine = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    /** loaded false: the image failed, the placeholder background stays. */
    fun stopShine(loaded: Boolean) {
        animator?.cancel()
        animator = null
        shine = -1f
        if (!loaded) setImageDrawable(null)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (radius > 0f) {
            clip.reset()
            clip.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
            // The clip is set before super.onDraw, so the rounded corners cut both the image and
            // the band.
            canvas.clipPath(clip)
        }
        super.onDraw(canvas)
        if (shine < 0f || width == 0) return
        // The band is width/2 wide and centred at x, which runs from -width/2 to 1.5*width, so it
        // starts and ends fully outside the view. Example: width 200 and shine 0.5 give x 100 and
        // a band from 50 to 150.
        val x = -width / 2f + shine * width * 2f
        shinePaint.shader = LinearGradient(x - width / 4f, 0f, x + width / 4f, 0f,
            intArrayOf(Color.TRANSPARENT, 0x66FFFFFF, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shinePaint)
    }
}

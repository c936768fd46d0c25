package com.android.absbase.ui.widget.loading.renderer.builder

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.android.absbase.utils.ScreenUtils

class RendererBuilder(private val context: Context) {

    /** A spinning arc: the progress view's level (0..10000) turns it once round. */
    fun build(): Drawable = object : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            color = 0xFF2196F3.toInt()
            strokeWidth = ScreenUtils.dpToPx(context, 4f).toFloat()
        }

        override fun draw(canvas: Canvas) {
            val inset = paint.strokeWidth
            val oval = RectF(bounds)
            oval.inset(inset, inset)
            canvas.drawArc(oval, level * 360f / 10000, 270f, false, paint)
        }

        override fun onLevelChange(level: Int): Boolean {
            invalidateSelf()
            return true
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}

/*
 * Draws a bitmap clipped to a rounded shape through a clamped BitmapShader. setBounds picks the
 * centered square of a non-square bitmap and sets the corner radius to that square's side, and
 * draw fills that rectangle with the shader.
 */
package com.galtevik.scanner.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class RoundImageDrawable internal constructor(private val bitmap: Bitmap) : Drawable() {
  private val paint: Paint

  private val bounds = RectF()

  private var radius = 0f

  init {
    // 构造一个BitmapShader
    val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    paint = Paint()
    paint.isAntiAlias = true
    paint.shader = bitmapShader
    // Initial radius before any bounds are set; setBounds recomputes it.
    radius = Math.min(bitmap.width, bitmap.height).toFloat()
  }

  override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
    var left = left
    var top = top
    var right = right
    var bottom = bottom
    super.setBounds(left, top, right, bottom)
    val width = bitmap.width
    val height = bitmap.height
    // For a 200x100 bitmap: left = (200-100)/2 = 50, right = 150, top = 0, bottom = 100, giving
    // the centered 100x100 square in bitmap pixels. A square bitmap keeps the bounds passed in.
    if (width > height) {
      left = (width - height) / 2
      right = left + height
      top = 0
      bottom = height
    } else if (height > width) {
      top = (height - width) / 2
      bottom = top + width
      left = 0
      right = width
    }
    bounds.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    // The radius equals the full side, at least half of it, so the rounded rectangle is drawn as a
    // circle; 100 in the example above.
    radius = Math.min(bounds.width(), bounds.height())
  }

  override fun draw(canvas: Canvas) {
    canvas.drawRoundRect(bounds, radius, radius, paint)
  }

  override fun getIntrinsicWidth(): Int {
    return bitmap.width
  }

  override fun getIntrinsicHeight(): Int {
    return bitmap.height
  }

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
  }

  override fun setColorFilter(cf: ColorFilter) {
    paint.colorFilter = cf
  }

  /**
   * Reported as translucent because the clipped corners leave transparent pixels.
   */
  override fun getOpacity(): Int {
    return PixelFormat.TRANSLUCENT
  }
}

/*
 * Animates a scanning band on a view's canvas. Each draw call paints one frame from progress,
 * advances progress by 0.02 and asks the view to redraw the frame area after frameDelay. Drawing
 * therefore keeps itself going for as long as the view passes its draws here. The frame comes from
 * setFrameRect or, with useView, from onSizeChanged, drawn as a square as wide as the view.
 */
package com.google.zxing.client.android

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Draws an animated scan line inside frameRect; with useView the frame follows the view size
 * instead.
 */
class ScanLineDrawer(private val view: View,  var useView: Boolean) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var lineColor: Int = Color.parseColor("#ffffaa00")
    private var gradientColor: Int = Color.parseColor("#88ffaa00")

    fun setColors(lineColor:Int, gradientColor:Int){
        this.lineColor= lineColor
        this.gradientColor= gradientColor
    }
    /**
     * Kept between frames; it starts at 0.5, halfway through a downward pass.
     */
    var progress = 0.5f
    /**
     * The share of a pass, at each end, over which the band fades.
     */
    private var fadeFraction = 0.25f
    private val frameRect: RectF = RectF()

    fun setFrameRect(l:Float, t:Float, r: Float, b: Float){
        frameRect.set(l,t,r,b)
    }

    /**
     * Only with useView does the frame follow the view; otherwise the size change is ignored and
     * setFrameRect's frame stays.
     */
    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (useView){
            frameRect.set(0f,0f, w.toFloat(), h.toFloat())
        }
    }

    /**
     * Milliseconds between frames; at 30 ms, a 100-frame round trip takes at least 3 s.
     */
    var frameDelay: Long = 30
    fun draw(canvas: Canvas) {
        var width = if (useView) view.width else frameRect.width().toInt()
        var height = if (useView) view.height else frameRect.height().toInt()
        // progress runs from -1 to 1 in steps of 0.02, so a round trip takes 100 frames. Negative
        // values move the line up from the bottom, and positive values move it down from the top.
        if (progress>=1f){
            progress = -1f
        }
        val oldShader = paint.shader
        // The band is a quarter of the frame rect's height, so a 400 px frame gives a 100 px band.
        val scanLineHeight = (frameRect.height() / 4).toInt()

        var frameTop = frameRect.top
        var frameBottom = frameRect.bottom
        var frameHeight = frameRect.height()
        if (useView){
            // Square frame as tall as the view is wide, centred vertically: in 1080x1920 the top
            // is 420.
            frameTop = ((height - width) shr 1).toFloat()
            frameHeight = width.toFloat()
            frameBottom = frameTop + frameHeight
        }
        val lineTop: Float
        var scanColor: Int
        var endColor = 0
        val alpha: Float
        // Moving down, the band's bottom sits at progress times the frame height: top 100, height
        // 400 and progress 0.5 give a band from 200 to 300.
        if (progress>=0){
            lineTop = (frameTop + frameHeight * progress) - scanLineHeight
            endColor = gradientColor
            scanColor = 0
            alpha = progress
        }else{
            // Moving up, the band's top sits at -progress times the frame height, so progress -1
            // puts it at the frame bottom and progress near 0 at the top.
            lineTop = (frameTop + frameHeight *-progress)
            scanColor = gradientColor
            alpha = 1+progress
        }
        // Fades in over the first 25% and out over the last 25% of each pass; alpha 0.1 gives
        // scale 0.4.
        val alphaScale = when {
            alpha < fadeFraction -> alpha * (1.0f / fadeFraction)
            alpha > 1.0f - fadeFraction -> (1.0f - alpha) * (1.0f / fadeFraction)
            else -> 1.0f
        }

        // Fading scales only the alpha of both gradient ends and keeps their red, green and blue.
        if (alphaScale < 1.0f) {
            scanColor = Color.argb((Color.alpha(scanColor)*alphaScale).toInt(), Color.red(scanColor), Color.green(scanColor), Color.blue(scanColor))
            endColor = Color.argb((Color.alpha(endColor)*alphaScale).toInt(), Color.red(endColor), Color.green(endColor), Color.blue(endColor))
        }

        val lineBottom = lineTop + scanLineHeight
        var alphaColor: Int
        // Clamps the band to the frame so it never spills past the top or bottom edge.
        val top = max(lineTop, frameTop)
        val bottom = min(lineBottom, frameBottom)
        if (alphaScale < 1.0f) {
            alphaColor = lineColor
            alphaColor = Color.argb((Color.alpha(alphaColor)*alphaScale).toInt(), Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor))
            paint.color = alphaColor
        } else {
            paint.color = lineColor
        }
        // The solid 3 px line sits on the leading edge: the bottom when moving down, the top when
        // moving up.
        if (progress>=0){
            canvas.drawRect(frameRect.left + 2, bottom - 1, frameRect.right - 1, bottom + 2, paint)
        }else{
            canvas.drawRect(frameRect.left + 2, top - 1, frameRect.right - 1, top + 2, paint)
        }
        alphaColor = scanColor
        // The gradient trails behind the line and is transparent at its far end.
        val scanLineShader = LinearGradient(frameRect.left, top, frameRect.left,
                bottom, alphaColor, endColor, Shader.TileMode.CLAMP)
        paint.shader = scanLineShader
        canvas.drawRect(frameRect.left, top, frameRect.right, bottom, paint)
        // Restores the shader so later draws with this paint are not tinted.
        paint.shader = oldShader

        // Once progress reaches 1, the next draw wraps it to -1 and the band turns around.
        progress += 0.02f
        // Schedules the next frame, invalidating only the frame plus a 6 px margin.
        view.postInvalidateDelayed(frameDelay, frameRect.left.toInt() - 6, frameRect.top.toInt() - 6, frameRect.right.toInt() + 6, frameRect.bottom.toInt() + 6)

    }
    companion object
}

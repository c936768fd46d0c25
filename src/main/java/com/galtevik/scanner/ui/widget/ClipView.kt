/*
 * Draws a dimmed overlay with a see-through, bordered rectangle and L-shaped corner marks, and
 * lets the user drag that rectangle or resize it by its corners and edges. A touch-down classifies
 * the press as a corner, an edge band or anything else, and stores the result in boolean flags.
 * Each later move sends the finger delta to one mover or resizer. These edit the shared left, top,
 * right and bottom fields and clamp or undo changes that break the margin or the minimum size.
 * onDraw reads the same fields, and the listener gets the final rectangle on lift only if a move
 * happened.
 */
package com.galtevik.scanner.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.galtevik.scanner.R

/**
 * Function: 自定义控件-可拖动、可缩放的取景框
 */

class ClipView : View {

    companion object {
    }

    /**
     * Colors and sizes are filled from styled attributes at construction and read again on every
     * onDraw, so changing one takes effect on the next invalidate.
     */
    var bgColor = 0
    var borderColor = 0
    var cornerColor = 0
    var borderWidth: Float = 0f
    var cornerWidth: Float = 0f
    var cornerLength: Float = 0f
    var cornerRadius: Float = 0f
    /**
     * Distance in pixels the rectangle must keep from each view edge; moves clamp to it and
     * resizes that would cross it are rejected.
     */
    var rectMargin: Float = 0f
    /**
     * Half the side of the square hit zone around each corner, and half the width of each edge
     * band tested at touch-down.
     */
    var clickableRadius: Float = 0f

    private val density: Float
    private val clearPaint: Paint
    private val borderPaint: Paint
    private val cornerPaint: Paint
    /**
     * Single instance handed out by clipRect, so a caller holding it sees it change on the next
     * read.
     */
    private val rect = RectF()

    /**
     * Added to the touch coordinates before hit testing, which shifts every hit zone by the
     * opposite amount; both start at zero.
     */
    var offsetX: Float = 0f
    var offsetY: Float = 0f
    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f
    private var isDraggingRect: Boolean = false

    private var lastWidth: Float = 0f
    private var lastHeight: Float = 0f

    /**
     * Current rectangle in view pixels; drawing, hit testing and every resize read and write these
     * four fields.
     */
    private var left: Float = 0f
    private var top: Float = 0f
    private var right: Float = 0f
    private var bottom: Float = 0f
    /**
     * Set by any move and cleared once the listener has been told on lift.
     */
    private var hasChanged: Boolean = false

    /**
     * Hit flags computed once at touch-down and kept for the whole gesture, so a drag keeps
     * resizing the same side even after the finger leaves its zone.
     */
    private var inLeftEdgeZone: Boolean = false
    private var inRightEdgeZone: Boolean = false
    private var inTopLeftCorner: Boolean = false
    private var inTopRightCorner: Boolean = false
    private var inBottomLeftCorner: Boolean = false
    private var inBottomRightCorner: Boolean = false
    private var inCorner: Boolean = false
    private var inVerticalEdgeZone: Boolean = false
    private var inHorizontalEdgeZone: Boolean = false
    private var inTopEdgeZone: Boolean = false
    private var inBottomEdgeZone: Boolean = false

    private var clipRectListener: ((clipRect: RectF) -> Unit)? = null

    /**
     * Copies the four fields into the shared rect on each read.
     */
    val clipRect: RectF
        get() {
            rect.left = left
            rect.top = top
            rect.right = right
            rect.bottom = bottom
            return rect
        }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        density = resources.displayMetrics.density

        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }
        cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        initAttributes(context, attrs)
    }

    /**
     * Takes the values as given, with no margin or minimum-size check, and does not call the
     * listener; it only redraws.
     */
    fun setClipRect(left: Float, top: Float, right: Float, bottom: Float) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        invalidate()
    }

    fun setOnClipRectChangedListener(listener: ((RectF) -> Unit)?) {
        this.clipRectListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = measureSize(widthMeasureSpec)
        val height = measureSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * Uses the parent's size in EXACTLY mode and a fixed 500 pixels for AT_MOST and UNSPECIFIED,
     * so wrap_content gives a 500 by 500 view whatever space is offered.
     */
    private fun measureSize(widthMeasureSpec: Int): Int {
        val measureSpec = widthMeasureSpec
        val measureMode = MeasureSpec.getMode(measureSpec)
        val measureSize = MeasureSpec.getSize(measureSpec)

        val contentSize = when (measureMode) {
            MeasureSpec.EXACTLY -> measureSize
            MeasureSpec.AT_MOST -> 500
            MeasureSpec.UNSPECIFIED -> 500
            else -> 0
        }

        return contentSize
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth

        cornerPaint.color = cornerColor
        cornerPaint.strokeWidth = cornerWidth

        // Draws into an offscreen layer so that the DST_OUT clear below erases only this view's
        // own dim fill, not what lies beneath the view.
        val saveCount = canvas.saveLayer(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                null,
                Canvas.ALL_SAVE_FLAG
        )

        canvas.drawColor(bgColor)

        // clearPaint keeps its default opaque color, so DST_OUT fully removes the fill inside the
        // rectangle and leaves a see-through window.
        canvas.drawRect(
                left,
                top,
                right,
                bottom,
                clearPaint
        )

        // Drawn after the clear so the stroke sits centred on the window's edge and is not erased.
        canvas.drawRect(
                left,
                top,
                right,
                bottom,
                borderPaint
        )

        drawCorners(canvas)

        // Ends the layer and composites the dimmed frame onto the canvas.
        canvas.restoreToCount(saveCount)
    }

    /**
     * Each corner is an open path that runs cornerLength along one side into the corner and then
     * cornerLength along the other, and the CornerPathEffect rounds the bend by cornerRadius. With
     * cornerLength 24 and a top-left corner at (100, 100), the path goes from (124, 100) to (100,
     * 100) to (100, 124).
     */
    private fun drawCorners(canvas: Canvas) {
        val rectSize = cornerLength
        cornerPaint.pathEffect = CornerPathEffect(cornerRadius)

        val topLeftX = left
        val topLeftY = top
        val topLeftPath = Path().apply {
            moveTo(topLeftX + rectSize, topLeftY)
            rLineTo(-rectSize, 0f)
            rLineTo(0f, rectSize)
        }

        val topRightX = right
        val topRightY = top
        val topRightPath = Path().apply {
            moveTo(topRightX - rectSize, topRightY)
            rLineTo(rectSize, 0f)
            rLineTo(0f, rectSize)
        }

        val bottomLeftX = left
        val bottomLeftY = bottom
        val bottomLeftPath = Path().apply {
            moveTo(bottomLeftX, bottomLeftY - rectSize)
            rLineTo(0f, rectSize)
            rLineTo(rectSize, 0f)
        }

        val bottomRightX = right
        val bottomRightY = bottom
        val bottomRightPath = Path().apply {
            moveTo(bottomRightX, bottomRightY - rectSize)
            rLineTo(0f, rectSize)
            rLineTo(-rectSize, 0f)
        }

        canvas.drawPath(topLeftPath, cornerPaint)
        canvas.drawPath(topRightPath, cornerPaint)
        canvas.drawPath(bottomLeftPath, cornerPaint)
        canvas.drawPath(bottomRightPath, cornerPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false

        val touchX = event.x
        val touchY = event.y

        // Returning true for every event keeps this view receiving the whole gesture after
        // ACTION_DOWN.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Classification happens only here, so the kind of drag is fixed for the whole
                // gesture.
                updateHitState(touchX, touchY)
                lastTouchX = touchX
                lastTouchY = touchY
            }

            MotionEvent.ACTION_MOVE -> {
                hasChanged = true
                // These locals shadow the offsetX and offsetY properties; they hold the finger
                // movement since the previous event.
                val offsetX = touchX - lastTouchX
                val offsetY = touchY - lastTouchY

                // Order matters: a corner press also sets both edge flags, so corners must be
                // tested before edges, and a press in only one band resizes just that axis.
                when {
                    isDraggingRect -> {
                        moveRect(offsetX, offsetY)
                    }

                    inCorner -> {
                        resizeCorner(offsetX, offsetY)
                    }

                    inVerticalEdgeZone -> {
                        resizeHorizontal(offsetX)
                    }

                    inHorizontalEdgeZone -> {
                        resizeVertical(offsetY)
                    }
                }

                lastWidth = right - left
                lastHeight = bottom - top
                // Moving the reference point on every event keeps each delta incremental, so
                // finger motion during a rejected resize is dropped rather than saved up.
                lastTouchX = touchX
                lastTouchY = touchY

                invalidate()
            }

            MotionEvent.ACTION_UP -> {
                // Fires at most once per gesture and only when a move occurred, so a plain tap
                // reports nothing.
                if (hasChanged) {
                    clipRectListener?.invoke(clipRect)
                    hasChanged = false
                }
            }
        }

        return true
    }

    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        context?.run {
            // Attributes are read by position in the ClipView styleable array. Default sizes in dp
            // are scaled by density, and borderColor falls back to the already resolved bgColor,
            // so it must be read after it.
            val typedArray = obtainStyledAttributes(attrs, R.styleable.ClipView)

            typedArray?.run {
                bgColor = getColor(
                        1,
                        Color.parseColor("#80000000")
                )
                borderColor = getColor(
                        2,
                        bgColor
                )
                cornerColor = getColor(
                        5,
                        Color.WHITE
                )

                borderWidth = getDimension(
                        3,
                        0f
                )
                cornerWidth = getDimension(
                        7,
                        5 * density
                )
                cornerLength = getDimension(
                        6,
                        24 * density
                )
                // Read as a plain float rather than a dimension, so it is not scaled by density.
                cornerRadius = getFloat(
                        0,
                        25f
                )
                rectMargin = getDimension(
                        8,
                        0f
                )
                clickableRadius = getDimension(
                        4,
                        16 * density
                )

                // The TypedArray must be recycled once all values are read.
                recycle()
            }
        }
    }

    // 判断按下的位置是在角上、边上还是框内
    private fun updateHitState(touchX: Float, touchY: Float) {
        // Each zone is a band 2 * clickableRadius wide, centred on one side, and the edge bands
        // span the whole view rather than just that side of the rectangle. With radius 16 and left
        // at 100, any press with x from 84 to 116 sets inLeftEdgeZone whatever its y. A press
        // counts as a drag only when it lies in no band, and that includes points outside the
        // rectangle.
        val radius = clickableRadius
        val x = touchX + offsetX
        val y = touchY + offsetY

        val leftMin = left - radius
        val leftMax = left + radius
        val rightMin = right - radius
        val rightMax = right + radius
        val topMin = top - radius
        val topMax = top + radius
        val bottomMin = bottom - radius
        val bottomMax = bottom + radius

        inTopLeftCorner = x >= leftMin && x <= leftMax && y >= topMin && y <= topMax
        inTopRightCorner = x >= rightMin && x <= rightMax && y >= topMin && y <= topMax
        inBottomLeftCorner = x >= leftMin && x <= leftMax && y >= bottomMin && y <= bottomMax
        inBottomRightCorner = x >= rightMin && x <= rightMax && y >= bottomMin && y <= bottomMax

        inCorner = inTopLeftCorner || inTopRightCorner || inBottomLeftCorner || inBottomRightCorner

        inLeftEdgeZone = x >= leftMin && x <= leftMax
        inRightEdgeZone = x >= rightMin && x <= rightMax
        inVerticalEdgeZone = inLeftEdgeZone || inRightEdgeZone

        inTopEdgeZone = y >= topMin && y <= topMax
        inBottomEdgeZone = y >= bottomMin && y <= bottomMax
        inHorizontalEdgeZone = inTopEdgeZone || inBottomEdgeZone

        isDraggingRect = !inCorner && !inVerticalEdgeZone && !inHorizontalEdgeZone
    }

    /**
     * Shifts all four sides by the delta, then pushes the rectangle back inside the margins by
     * moving both opposite sides by the same amount, which keeps its size. With margin 10 and left
     * moved to 4, left becomes 10 and right grows by 6.
     */
    private fun moveRect(offsetX: Float, offsetY: Float) {
        left += offsetX
        right += offsetX
        top += offsetY
        bottom += offsetY

        if (left < rectMargin) {
            val old = left
            left = rectMargin
            right += left - old
        }

        if (right > width - rectMargin) {
            val old = right
            right = width - rectMargin
            left -= old - right
        }

        if (top < rectMargin) {
            val old = top
            top = rectMargin
            bottom += top - old
        }

        if (bottom > height - rectMargin) {
            val old = bottom
            bottom = height - rectMargin
            top -= old - bottom
        }
    }

    /**
     * Moves the two sides that meet at the grabbed corner, then checks each axis on its own. An
     * axis is restored if its width would be 300 pixels or less, or its height under 300, or if it
     * would cross a margin. For a 320-pixel-wide rectangle, dragging the left side 30 pixels right
     * gives 290, so the horizontal change is undone while the vertical one can still apply.
     */
    private fun resizeCorner(offsetX: Float, offsetY: Float) {
        val oldLeft = left
        val oldRight = right
        val oldTop = top
        val oldBottom = bottom

        when {
            inTopLeftCorner -> {
                left += offsetX
                top += offsetY
            }

            inTopRightCorner -> {
                right += offsetX
                top += offsetY
            }

            inBottomLeftCorner -> {
                left += offsetX
                bottom += offsetY
            }

            inBottomRightCorner -> {
                right += offsetX
                bottom += offsetY
            }
        }

        val minSize = 300f

        if (right - left <= minSize ||
                left < rectMargin || right > width - rectMargin) {
            left = oldLeft
            right = oldRight
        }

        if (bottom - top < minSize ||
                top < rectMargin || bottom > height - rectMargin) {
            top = oldTop
            bottom = oldBottom
        }
    }

    /**
     * Moves only the left or the right side, the left winning when both bands match, and restores
     * both sides when the width drops to 300 pixels or less or a side crosses a margin.
     */
    private fun resizeHorizontal(offset: Float) {
        val oldLeft = left
        val oldRight = right
        when {
            inLeftEdgeZone -> left += offset
            inRightEdgeZone -> right += offset
        }

        if (right - left <= 300 || left < rectMargin || right > width - rectMargin) {
            left = oldLeft
            right = oldRight
        }
    }

    /**
     * Works like the horizontal case for top and bottom, except that a height of exactly 300 is
     * accepted.
     */
    private fun resizeVertical(offset: Float) {
        val oldTop = top
        val oldBottom = bottom
        when {
            inTopEdgeZone -> top += offset
            inBottomEdgeZone -> bottom += offset
        }

        if (bottom - top < 300 || top < rectMargin ||
                bottom > height - rectMargin) {
            top = oldTop
            bottom = oldBottom
        }
    }
}

/*
 * A full-screen splash container that paints a white shape behind its inflated children and can
 * sweep a scan line over them. onFinishInflate records the real display size, and onDraw positions
 * its shape from that size rather than from this view's own bounds. The view draws its own content
 * before dispatchDraw draws the children, so the shape sits underneath them and the scan line,
 * drawn after super.dispatchDraw, sits on top. The dot view found in the layout is configured on
 * first access and stopped when the view leaves its window.
 */
package com.galtevik.scanner.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.absbase.utils.ScreenUtils
import com.google.zxing.client.android.ScanLineDrawer
import com.galtevik.scanner.R

class SplashView : ConstraintLayout {

  private val logoBorder by lazy { findViewById<View>(R.id.logo_border) }
  private val ivIconLarge by lazy { findViewById<ImageView>(R.id.icon_large) }
  private val ivIconCover by lazy { findViewById<ImageView>(R.id.icon_cover) }
  private val tvTitle by lazy { findViewById<TextView>(R.id.title) }
  /**
   * The dot view is configured only on first access. If onDetachedFromWindow is that first access,
   * the lookup and these settings run just before stop().
   */
  private val multiDotView by lazy {
    val view = findViewById<MultiDotView>(R.id.multi_dot_view)
    view.dotDrawable = R.drawable.bg_round_black_1a
    view.animIntervalStart = 150
    view.animIntervalEnd = 200
    view
  }

  private val paint: Paint
  private val scanLineDrawer: ScanLineDrawer
  private var screenWidth = 0f
  private var screenHeight = 0f
  private var circleSize: Float = 0f
  private var animating = false
  private var cycleCount = 0

  var onAnimationListener: OnAnimationListener? = null

  interface OnAnimationListener {

  }

  /**
   * Both constructors repeat the same paint and scanLineDrawer setup and must stay in step. There is
   * no constructor taking a style attribute.
   */
  constructor(context: Context) : super(context) {
    this.paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = resources.getColor(R.color.white) }
    this.scanLineDrawer = ScanLineDrawer(this, true).apply {
      this.frameDelay = 5L
      this.progress = 0f
      this.setColors(Color.parseColor("#45DDB2"), Color.parseColor("#6645DDB2"))
    }
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    this.paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = resources.getColor(R.color.white) }
    this.scanLineDrawer = ScanLineDrawer(this, true).apply {
      this.frameDelay = 5L
      this.progress = 0f
      this.setColors(Color.parseColor("#45DDB2"), Color.parseColor("#6645DDB2"))
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    val displayMetrics = DisplayMetrics()
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // Real metrics give the full display size, including system bar areas, so the shapes in onDraw
    // are placed against the whole screen.
    windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    screenWidth = displayMetrics.widthPixels.toFloat()
    screenHeight = displayMetrics.heightPixels.toFloat()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    multiDotView.stop()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    scanLineDrawer.onSizeChanged(w, h, oldw, oldh)
  }

  override fun dispatchDraw(canvas: Canvas?) {
    // Children are drawn by the super call first, so the scan line is painted over them.
    super.dispatchDraw(canvas)
    if (null == canvas) return
    if (animating) {
      val prog = scanLineDrawer.progress
      // The integer part of progress is 1 only when progress is at least 1. The second such frame,
      // followed by a frame back in the 0 to 1 range, ends the sweep, though that last frame is
      // still drawn.
      if (prog.toInt() == 1) cycleCount++
      if (cycleCount == 2 && prog >= 0 && prog.toInt() == 0) {
        animating = false
      }
      scanLineDrawer.draw(canvas)
    }
  }

  @SuppressLint("DrawAllocation")
  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    if (null == canvas) return
    // A size of 1 or less that is not exactly 0 draws nothing.
    if (circleSize > 1) {
      // This is a circleSize square centred on the screen: the bottom expression reduces to
      // screenHeight / 2 + circleSize / 2. For example, 1080 x 2340 with size 200 gives left 440,
      // top 1070, right 640 and bottom 1270.
      val rect = RectF(
          screenWidth / 2 - circleSize / 2,
          screenHeight / 2 - circleSize / 2,
          screenWidth / 2 - circleSize / 2 + circleSize,
          screenWidth / 2 - circleSize / 2 + circleSize - (screenWidth / 2 - circleSize / 2) + screenHeight / 2 - circleSize / 2
      )
      canvas.drawRoundRect(rect, ScreenUtils.dpToPxFloat(26.37f), ScreenUtils.dpToPxFloat(26.37f), paint)
    } else if (circleSize == 0f) {
      // The rectangle extends past both sides by half the height-width difference. For example,
      // 1080 x 2340 gives left -630 and right 2250, covering the full height.
      canvas.drawRect(
          RectF(
              -(screenHeight / 2 - screenWidth / 2),
              0f,
              screenWidth + screenHeight / 2,
              screenHeight
          ), paint)
    }
  }
}

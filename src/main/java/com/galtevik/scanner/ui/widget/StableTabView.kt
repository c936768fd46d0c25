/*
 * A horizontal tab strip where the tab under a fixed centre line is the selected one. Tabs live in
 * an inner LinearLayout that is moved with scrollTo/scrollBy instead of being laid out again.
 * onLayout must run before touch handling works: it fixes the width, the centre line, the scroll
 * range and the edge limits that dragging, snapping and clamping all read. A drag scrolls the row
 * and reselects live; releasing snaps through a ValueAnimator; a tap scrolls to the tapped tab.
 * setSelectedTab is the single place that updates currentPosition, the text colours, the feedback
 * and the listener.
 */
package com.galtevik.scanner.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.R
import kotlin.math.abs
import kotlin.math.roundToInt

open class StableTabView : RelativeLayout {
  companion object {
    private var debugTabColors = false
  }

  private val tabLayout: LinearLayout = TabLinearLayout(context)
  /**
   * A movement must exceed this many pixels (2 dp) before a touch counts as a drag.
   */
  private val touchSlop = ScreenUtils.dpToPx(2.0f)
  private var touchStartX = 0f
  private var isDragging = false
  private var scrollAnimator: Animator? = null
  private var fixedWidth = 0
  var currentPosition = 0
    private set
  private var centerX = 0f // 中心指示线的X坐标
  private var scrollRange = 0F // 滚动范围（第一个到最后一个按钮的中心距离)
  var onTabChangeListener: OnTabChangeListener? = null
  var selectedTextColor = Color.WHITE
  var unselectedTextColor = 0X4DFFFFFF
  var tabMargin = 80
    set(value) {
      field = value
      for (i in 0 until tabCount) {
        val tab = getTab(i)
        tab.setPadding(tabMargin / 2, 0, tabMargin / 2, 0)
      }
    }
  var textViewId = -1
  var scrollAnimDuration = 300L
  var vibrationMode = true
  var playSound = true
  /**
   * A value of -1 means onLayout derives the limit from the first tab's width.
   */
  var startScrollLimitDistance: Int = -1
  var endScrollLimitDistance: Int = -1

  @Suppress("MemberVisibilityCanBePrivate")
  constructor(context: Context) : this(context, null)

  @Suppress("MemberVisibilityCanBePrivate")
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    readAttributes(context, attrs)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    setupTabLayout()
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    // The first measured width is kept. Any later width is forced back to it through layoutParams
    // and a new layout pass.
    if (fixedWidth == 0) fixedWidth = measuredWidth
    if (fixedWidth != measuredWidth) {
      layoutParams.width = fixedWidth
      requestLayout()
    }
    // The centre line is the midpoint of the fixed width, offset by this view's left edge.
    // getCenteredTabIndex compares each tab's on-screen span with it.
    centerX = this.left + fixedWidth / 2f
    val firstTab = getFirstTab()
    val lastTab = getLastTab()
    val firstTabX = firstTab?.x ?: 0F
    val lastTabX = lastTab?.x ?: 0F
    val firstTabWidth = firstTab?.measuredWidth ?: 0
    val lastTabWidth = lastTab?.measuredWidth ?: 0
    // Equal side padding puts the first tab's centre on the line at scrollX 0. For example, width
    // 1080 and a 200 px first tab give padding 440 and a centre at 540.
    val padding = fixedWidth / 2 - firstTabWidth / 2
    tabLayout.setPadding(padding, 0, padding, 0)
    if (tabCount > 1) scrollRange = 0F
    // This is the distance between the first and last tab centres. For example, a first tab at x
    // 440, 200 wide (centre 540), and a last tab at x 840, 240 wide (centre 960), give 420.
    scrollRange = (lastTabX + lastTabWidth / 2) - (firstTabX + firstTabWidth / 2)
    if (startScrollLimitDistance == -1) {
      // The default overscroll is two thirds of the first tab's width, so 200 px gives 133.
      startScrollLimitDistance = (firstTabWidth / 1.5f).roundToInt()
    }
    if (endScrollLimitDistance == -1) {
      endScrollLimitDistance = (firstTabWidth / 1.5f).roundToInt()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // end() jumps to the target and fires onAnimationEnd, so the pending selection still happens.
    scrollAnimator?.end()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if (event == null) return false
    // Raw screen X matches the getLocationOnScreen values used for hit tests and centring.
    val currentX = event.rawX
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        touchStartX = currentX
        return true
      }
      MotionEvent.ACTION_MOVE -> {
        if (isDragging || abs(currentX - touchStartX) > touchSlop) {
          isDragging = true
          // Moves follow the finger only while scrollX is strictly between 0 and scrollRange. At
          // 0, at scrollRange or beyond either, they are cut to a third, so a 30 px move scrolls
          // 10 px.
          val dx = if (tabLayout.getScrollX() > 0 && tabLayout.scrollX < scrollRange) (currentX - touchStartX).roundToInt() else ((currentX - touchStartX) / 3f).roundToInt()
          // The sign is negated so that dragging right lowers scrollX and moves the content right
          // with the finger.
          tabLayout.scrollBy(-dx, 0)
          clampScroll()
          setSelectedTab(getTab(getCenteredTabIndex()))
          onTabChangeListener?.onTabScrolled(getTab(currentPosition), currentPosition)
        }
        // The start point is reset on every move, so dx is incremental. On ACTION_UP, a tap is
        // tested against the last recorded X.
        touchStartX = currentX
        return true
      }

      MotionEvent.ACTION_UP -> {
        if (isDragging) {
          val centeredTabIndex = getCenteredTabIndex()
          scrollToPosition(centeredTabIndex, null)
          isDragging = false
        } else {
          for (i in 0 until tabCount) {
            val tab = getTab(i)
            if (isXWithinTab(tab, touchStartX)) {
              smoothScrollToPosition(i)
              break
            }
          }
        }
      }
    }
    // Only DOWN and MOVE return true to keep receiving the gesture.
    return false
  }

  @Suppress("unused", "MemberVisibilityCanBePrivate")
  fun smoothScrollToPosition(position: Int) {
    // updateTextColors runs when the animation starts and dims every tab. The target regains the
    // selected colour when setSelectedTab runs at the end.
    scrollToPosition(position) { updateTextColors() }
  }

  private fun scrollToPosition(position: Int, onComplete: (() -> Unit)?) {
    if (position in 0 until tabCount) {
      val targetScrollX = getScrollOffsetForTab(position)
      if (scrollAnimator?.isRunning == true) {
        // Cancelling also delivers onAnimationEnd, so the interrupted target is selected before
        // the new scroll begins.
        scrollAnimator?.cancel()
      }
      val animator = ValueAnimator.ofInt(tabLayout.scrollX, targetScrollX).apply {
        duration = scrollAnimDuration
        addUpdateListener { animation ->
          val scrollX = animation.animatedValue as Int
          tabLayout.scrollTo(scrollX, 0)
        }
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            setSelectedTab(getTab(position))
          }

          override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
            onComplete?.invoke()
          }
        })
      }
      animator.start()
      scrollAnimator = animator
    }
  }

  /**
   * Text colour is set before addView, so setTextColor still sees the old child count, and only
   * the first tab added starts in the selected colour.
   */
  fun addTab(tab: View) {
    if (debugTabColors) {
      val debugColor = if (tabCount % 2 == 0) Color.RED else Color.BLUE
      tab.setBackgroundColor(debugColor)
    }
    if (tab.id == View.NO_ID) {
      tab.id = View.generateViewId()
    }
    if (tab is TextView) {
      setTextColor(tab)
    } else if (textViewId != -1) {
      setTextColor(tab.findViewById<TextView>(textViewId))
    }
    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    tab.setPadding(tabMargin / 2, 0, tabMargin / 2, 0)
    tabLayout.addView(tab, layoutParams)
  }

  val tabCount: Int get() = tabLayout.childCount

  fun getTab(i: Int): View {
    return tabLayout.getChildAt(i)
  }

  fun indexOfTab(tab: View): Int {
    return tabLayout.indexOfChild(tab)
  }

  fun getFirstTab(): View? {
    return tabLayout.getChildAt(0)
  }

  fun getLastTab(): View? {
    // With no tabs the index is -1, and getChildAt returns null.
    return tabLayout.getChildAt(tabCount - 1)
  }

  private fun setTextColor(textView: TextView) {
    if (tabLayout.childCount == 0)
      textView.setTextColor(selectedTextColor)
    else
      textView.setTextColor(unselectedTextColor)
  }

  /**
   * The offset is the target centre minus the first tab centre, which puts the target where the
   * first tab sits at scrollX 0. For example, centres at 540 and 960 give 420.
   */
  private fun getScrollOffsetForTab(position: Int): Int {
    val firstTab = getFirstTab()
    requireNotNull(firstTab)
    val firstTabCenter = firstTab.left + firstTab.measuredWidth / 2
    val targetTab = getTab(position)
    val targetTabCenter = targetTab.left + targetTab.measuredWidth / 2
    return targetTabCenter - firstTabCenter
  }

  @SuppressLint("MissingPermission")
  private fun vibrate2() {
    if (vibrationMode) {
      val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
      // This is a 10 ms pulse.
      vibrator.vibrate(10)
    }
  }

  private fun playTabSound(view: View) {
    if (playSound) view.playSoundEffect(SoundEffectConstants.CLICK)
  }

  /**
   * When several tabs cover the line, the last one wins. When none does, the current position is
   * kept.
   */
  private fun getCenteredTabIndex(): Int {
    var centeredTabIndex = currentPosition
    for (i in 0 until tabCount) {
      val tab = getTab(i)
      if (centerX >= getTabCenterX(tab) - tab.measuredWidth / 2f && centerX <= getTabCenterX(tab) + tab.measuredWidth / 2f) {
        centeredTabIndex = i
      }
    }
    return centeredTabIndex
  }

  private fun clampScroll() {
    // The allowed scrollX range is minus the start limit up to scrollRange plus the end limit. For
    // example, a range of 420 with limits of 133 gives -133 to 553.
    val maxScrollX = (scrollRange + abs(endScrollLimitDistance)).toInt()
    val minScrollX = -abs(startScrollLimitDistance)
    val currentScrollX = tabLayout.scrollX
    when {
      currentScrollX < minScrollX -> tabLayout.scrollTo(minScrollX, 0)
      currentScrollX > maxScrollX -> tabLayout.scrollTo(maxScrollX, 0)
    }
  }

  private fun updateTextColors() {
    if (textViewId != -1) {
      for (i in 0 until tabCount) {
        val tab = getTab(i)
        tab.findViewById<TextView>(textViewId).setTextColor(unselectedTextColor)
      }
    } else {
      for (i in 0 until tabCount) {
        val tab = getTab(i)
        (tab as? TextView)?.setTextColor(unselectedTextColor)
      }
    }
  }

  /**
   * When the new tab is itself a TextView, every tab is cast to TextView. Otherwise each tab's
   * child with textViewId is recoloured.
   */
  private fun setSelectedTab(newItem: View) {
    // 清除之前选中的颜色
    if (newItem is TextView) {
      (0 until tabCount).forEach { (getTab(it) as TextView).setTextColor(unselectedTextColor) }
      newItem.setTextColor(selectedTextColor)
    } else if (textViewId != -1) {
      (0 until tabCount).forEach { getTab(it).findViewById<TextView>(textViewId).setTextColor(unselectedTextColor) }
      newItem.findViewById<TextView>(textViewId).setTextColor(selectedTextColor)
    }
    // Vibration, sound and onTabSelected fire only when the index actually changes, so a repeated
    // snap to the same tab is silent.
    if (currentPosition != indexOfTab(newItem)) {
      vibrate2()
      playTabSound(newItem)
      onTabChangeListener?.onTabSelected(newItem, indexOfTab(newItem))
    }
    currentPosition = indexOfTab(newItem)
  }

  private fun getTabCenterX(view: View): Float {
    // This uses screen coordinates, like event.rawX.
    return getScreenLocation(view)[0] + view.measuredWidth / 2f
  }

  private fun isXWithinTab(view: View, x: Float): Boolean {
    val tabLeft = getScreenLocation(view)[0]
    return x >= tabLeft && x <= tabLeft + view.measuredWidth
  }

  private fun getScreenLocation(view: View): IntArray {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return location
  }

  private fun readAttributes(context: Context, attrs: AttributeSet?) {
    attrs?.let {
      // Indices into R.styleable.StableTabView
      val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StableTabView)
      selectedTextColor = typedArray.getColor(4, Color.WHITE)
      unselectedTextColor = typedArray.getColor(7, 0x4DFFFFFF)
      tabMargin = typedArray.getDimensionPixelSize(5, 80)
      textViewId = typedArray.getResourceId(6, View.NO_ID)
      scrollAnimDuration = typedArray.getInteger(3, 300).toLong()
      vibrationMode = typedArray.getBoolean(8, true)
      playSound = typedArray.getBoolean(2, true)
      // A missing attribute yields -1, which leaves the width-based default to onLayout.
      startScrollLimitDistance = typedArray.getDimensionPixelSize(0, -1)
      endScrollLimitDistance = typedArray.getDimensionPixelSize(1, -1)
      typedArray.recycle()
    }
  }

  private fun setupTabLayout() {
    tabLayout.apply {
      // With clipToPadding off, tabs scrolled into the padding area remain drawn.
      clipToPadding = false
      gravity = Gravity.CENTER_VERTICAL
    }
    addView(tabLayout, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
      addRule(CENTER_VERTICAL)
    })
  }

  interface OnTabChangeListener {
    fun onTabSelected(tab: View, position: Int)
    fun onTabScrolled(tab: View, position: Int)
  }

  /**
   * Every method has an empty body, so a subclass overrides only the callbacks it needs.
   */
  abstract class OnTabChangeAdapter : OnTabChangeListener {
    override fun onTabSelected(tab: View, position: Int) {}
    override fun onTabScrolled(tab: View, position: Int) {}
  }

  private class TabLinearLayout(context: Context) : LinearLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
      // This reports double the width the LinearLayout measured, leaving empty space after the
      // last tab. For example, 800 px of content reports as 1600.
      setMeasuredDimension(measuredWidth * 2, measuredHeight)
    }
  }
}

/*
 * Shows a horizontally paging image carousel with a row of indicator dots, inflated from a layout
 * that must contain ll_nav_dot and vp_carouse. After inflation the pager is filled with default
 * drawables picked by BillingManager.getMaxCount(), and setData replaces them with caller data and
 * may switch the dot style. With more than one image the adapter reports a huge page count and
 * maps each position onto the image list by modulo, so paging appears endless. onPageSelected
 * swaps dot drawables and, once auto-scroll has started, reschedules the next turn, which
 * AutoScrollTask performs by advancing one page.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.DimenUtils
import com.bumptech.glide.Glide
import com.galtevik.scanner.R
import com.galtevik.scanner.function.billing.BillingManager

class CarouselView : FrameLayout, ViewPager.OnPageChangeListener {

    /**
     * Milliseconds between automatic page turns; also the wait applied after every page selection.
     */
    private val autoScrollDelay: Long = 2000

    private lateinit var llNavDot: LinearLayout
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: PagerAdapter

    /**
     * Non-null only between startAutoScroll and stopAutoScroll; while null, onPageSelected
     * schedules nothing, so pages never advance on their own.
     */
    private var handler: Handler? = null
    /**
     * Last selected raw pager position, not an image index; onPageSelected reduces it modulo the
     * dot count to find the dot to reset.
     */
    private var currentPosition: Int = 0
    private var dotMargin: Int = 0
    private var dotWidth: Int = 0
    private var dotHeight: Int = 0
    private var dotWidthSelected: Int = 0
    private var selectedDotRes: Int = 0
    private var normalDotRes: Int = 0

    /**
     * mode 1: display a set of fixed images with no need to set data(setData(data))
     * mode 2: need set data(setData(data)), indicator non-fixed, selected != normal
     */
    private var indicatorMode = 1

    /**
     * One ImageView per data item, created in refresh and reused by instantiateItem for every
     * pager position that maps to that index.
     */
    private val imageViews = ArrayList<ImageView>()
    private var data: ArrayList<Any> = ArrayList()
    private val autoScrollTask = AutoScrollTask()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Mode 1 dot sizing and drawables; setData with mode 2 overrides all of these except
     * dotWidthSelected.
     */
    init {
        dotMargin = ScreenUtils.dpToPx(context, 20f)
        dotWidth = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_width).toInt()
        dotHeight = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_height).toInt()
        dotWidthSelected = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_width2).toInt()
        selectedDotRes = R.drawable.shape_carousel_dot_select_bg
        normalDotRes = R.drawable.shape_carousel_dot_normal_bg
        indicatorMode = 1
    }

    /**
     * Child views can be looked up only after inflation, so the views are found and the default
     * images loaded here rather than in init.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
        refresh()
    }

    /**
     * initialize views in the carousel
     */
    private fun initViews() {
        llNavDot = findViewById(R.id.ll_nav_dot)
        viewPager = findViewById(R.id.vp_carouse)
        viewPager.addOnPageChangeListener(this)
    }

    /**
     * set data to the carousel
     */
    fun setData(datas: List<Any>, mode: Int = 2) {
        // Replaces any earlier items; refresh(true) then keeps this list instead of appending the
        // default images.
        data.clear()
        data.addAll(datas)
        indicatorMode = mode
        if (mode == 2) {
            dotMargin = ScreenUtils.dpToPx(10f)
            dotWidth = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_width1).toInt()
            dotHeight = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_height1).toInt()
            selectedDotRes = R.drawable.shape_carousel_dot_select_bg2
            normalDotRes = R.drawable.shape_carousel_dot_normal_bg2
        }
        refresh(true)
    }

    /**
     * Default images added when no data was set
     */
    private val imageIdsMode2 = arrayListOf(R.drawable.premium_banner_mode2_03, R.drawable.premium_banner_mode2_01, R.drawable.premium_banner_mode2_02)
    private val defaultImageIds = arrayListOf(R.drawable.premium_banner_mode2_03, R.drawable.premium_banner_mode2_01, R.drawable.premium_banner_mode2_02)

    /**
     * Rebuilds the indicator dots and the pager adapter; adds the default images unless keepData is set.
     */
    private fun refresh(keepData: Boolean = false) {
        // Without keepData the default set is appended to whatever data already holds; a
        // getMaxCount of 2 picks imageIdsMode2, and any other value picks defaultImageIds.
        if (!keepData) {
            when (BillingManager.getMaxCount()) {
                1 -> data.addAll(defaultImageIds)
                2 -> data.addAll(imageIdsMode2)
                else -> data.addAll(defaultImageIds)
            }
        }
        llNavDot.removeAllViews()  // Remove the old indicator dots
        for (i in 0 until data.size) {
            val ivItem = ImageView(context)
            ivItem.scaleType = ImageView.ScaleType.CENTER_CROP
            ivItem.layoutParams = ViewGroup.LayoutParams(-1, -1)
            imageViews.add(ivItem)

            // A single image gets no indicator dots; otherwise the first dot starts out selected
            // to match page 0.
            if (data.size > 1) {
                val imageView = ImageView(context)
                imageView.setImageResource(if (i == 0) selectedDotRes else normalDotRes)
                val layoutParams = LinearLayout.LayoutParams(dotWidth, dotHeight)
                layoutParams.setMargins(dotMargin, 0, 0, 0)
                imageView.layoutParams = layoutParams
                llNavDot.addView(imageView)
            }
        }

        pagerAdapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, any: Any): Boolean {
                return view == any
            }

            override fun getCount(): Int {
                // With more than one item, Int.MAX_VALUE / 2 pages (1073741823) make the carousel
                // effectively endless; with zero or one item the count is exact.
                return if (data.size > 1) Int.MAX_VALUE / 2 else data.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Example: with 3 images, position 7 gives index 1, so positions 1, 4, 7 and so on
                // all show the same ImageView.
                var index = position % data.size
                if (index < 0) {
                    index = data.size + position
                }
                val itemView = imageViews[index]
                (itemView.parent as? ViewGroup)?.run { removeView(itemView) }
                container.addView(itemView)
                Glide.with(context).load(data[index]).into(itemView)

                return itemView
            }

            // Views are left attached here; instantiateItem detaches each one when its index comes
            // up again.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
        }
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = 0
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Example: with 3 dots, moving from position 4 to 5 selects dot 2 and resets dot 1.
     */
    override fun onPageSelected(position: Int) {
        val childCount = llNavDot.childCount
        (llNavDot.getChildAt(position % childCount) as? ImageView)?.setImageResource(selectedDotRes)
        (llNavDot.getChildAt(currentPosition % childCount) as? ImageView)?.setImageResource(normalDotRes)
        currentPosition = position

        // Clearing pending callbacks before posting restarts the delay, so a manual swipe also
        // waits the full autoScrollDelay before the next automatic turn.
        handler?.apply {
            removeCallbacksAndMessages(null)
            postDelayed(autoScrollTask, autoScrollDelay)
        }

        // In mode 2 the selected dot is widened to dotWidthSelected and every other dot is set
        // back to dotWidth.
        if (indicatorMode == 2) {
            for (index in 0 until llNavDot.childCount) {
                val width = if (index == position % data.size) dotWidthSelected else dotWidth
                val height = dotHeight
                llNavDot.getChildAt(index)?.run {
                    setViewSize(this, width, height)
                }
            }
        }
    }

    /**
     * The size is written back through layoutParams so that the view requests a new layout.
     */
    private fun setViewSize(view: View, width: Int, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    inner class AutoScrollTask : Runnable {
        override fun run() {
            // Adds one to the raw position; the adapter's large page count lets this keep
            // advancing without wrapping back to 0.
            viewPager.currentItem = viewPager.currentItem + 1
            handler?.postDelayed(this, autoScrollDelay)
        }
    }

    /**
     * Start automatic scrolling: turns to the next page every autoScrollDelay milliseconds.
     */
    fun startAutoScroll() {
        // An existing handler is reused; it runs on the main looper because the task changes the
        // pager.
        if (handler == null) {
            handler = Handler(context.mainLooper)
        }
        handler?.postDelayed(autoScrollTask, autoScrollDelay)
    }

    /**
     * Stops automatic scrolling and releases the handler.
     */
    fun stopAutoScroll() {
        // Removes every pending turn; nulling the handler also keeps onPageSelected from
        // scheduling new ones.
        handler?.removeCallbacksAndMessages(null)
        handler = null;
    }

    companion object
}

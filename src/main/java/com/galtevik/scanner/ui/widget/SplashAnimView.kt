/*
 * Runs a three-page onboarding slideshow on two stacked MediaView slots. Each page holds a list of
 * Info entries. showPage binds an entry to whichever slot is active. When the page changes, it
 * swaps the slots and runs a one-second cross-fade-and-slide animator. The continue button steps
 * through the pages, and past the last page it calls finish. A MediaView completion callback moves
 * to the next entry within the same page. The nav dots are rebuilt once after inflation and then
 * re-highlighted on every page change.
 */
package com.galtevik.scanner.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.absbase.AppContext
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.R

class SplashAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////
    private val className = SplashAnimView::class.java.name

    /**
     * These lazy lookups are only valid after inflation, because the first access caches whatever
     * findViewById returns at that moment.
     */
    private val videoView1 by lazy { findViewById<MediaView>(R.id.video_view_1) }
    private val videoView2 by lazy { findViewById<MediaView>(R.id.video_view_2) }
    private val navDotLayout by lazy { findViewById<ViewGroup>(R.id.nav_dot_layout) }
    private val continueLayout by lazy { findViewById<ViewGroup>(R.id.btn_continue_layout) }

    /**
     * [standbyView] -> [activeView]
     */
    private var standbyView: MediaView? = null
    /**
     * Both slots are null until the first showPage call. After that, they hold videoView1 and
     * videoView2 and swap on each page change.
     */
    private var activeView: MediaView? = null

    private var animListener: AnimListener? = null

    /**
     * Each page is an array of entries that play in sequence. Every page here has exactly one
     * image entry, so the completion callback's step to index 1 finds nothing and stops.
     */
    private val pages = arrayListOf(
        arrayOf(
            Info(
                TYPE_IMAGE,
                "",
                R.drawable.boot_guide_banner_01,
                false,
                DimenUtils.getString(R.string.title_boot_guide_banner_01)
            )
        ),
        arrayOf(
            Info(
                TYPE_IMAGE,
                "",
                R.drawable.boot_guide_banner_02,
                false,
                DimenUtils.getString(R.string.title_boot_guide_banner_02)
            )
        ),
        arrayOf(
            Info(
                TYPE_IMAGE,
                "",
                R.drawable.boot_guide_banner_03,
                false,
                DimenUtils.getString(R.string.title_boot_guide_banner_03)
            )
        )
    )

    /**
     * This holds the page and entry index. The (-1, -1) starting value means nothing has been
     * shown, so the first click goes to page 0 and any first showPage counts as a page change.
     */
    private var currentPosition: Pair<Int, Int> = Pair(-1, -1)

    private var selectedDotRes = R.drawable.shape_splash_dot_select_bg
    private var normalDotRes = R.drawable.shape_splash_dot_normal_bg
    private var dotMarginStart = ScreenUtils.dp2px(AppContext.getAppContext(), 10F)
    private var normalDotWidth = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_width1).toInt()
    private var dotHeight = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_height1).toInt()
    private var selectedDotWidth = DimenUtils.getDimension(R.dimen.item_details_banner_nav_dot_width2).toInt()
    /**
     * This holds the last page passed to updateNavDots. The -1 start value makes its first lookup
     * hit no child.
     */
    private var currentDotIndex = -1

    ///////////////////////////////////////////////////////////////////////////
    // Cycle
    ///////////////////////////////////////////////////////////////////////////
    override fun onFinishInflate() {
        super.onFinishInflate()
        continueLayout.setOnClickListener(this)
        // An aspect-ratio fix is attached to each slot. It runs once, at the slot's first
        // pre-draw.
        arrayOf(videoView1, videoView2).forEach { mv ->
            mv.viewTreeObserver
                .addOnPreDrawListener(AspectRatioPreDrawListener(mv))
        }

        buildNavDots()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Action
    ///////////////////////////////////////////////////////////////////////////
    private fun showPage(p: Int, index: Int) {
        // An out-of-range page or entry returns before any state changes. A page change swaps the
        // slots, except on the first call, which assigns them directly without animating. The
        // entry is then bound to the active slot. For example, clicking continue on page 0 calls
        // showPage(1, 0): videoView2 becomes active, is raised to the front and fades in while
        // videoView1 fades out.
        val page = pages.getOrNull(p) ?: return
        val info = page.getOrNull(index) ?: return
        val type = info.type
        val path = info.path
        val drawableRes = info.resId
        val loop = info.loop
        val title = info.title

        if (p != currentPosition.first) {
            animListener?.onPageSelected(p)

            if (activeView == null) {
                activeView = videoView1
                standbyView = videoView2
            } else {
                val temp = activeView
                activeView = standbyView
                standbyView = temp
                activeView?.bringToFront()

                animator.start()
            }
        }

        currentPosition = Pair(p, index)

        // The listener is replaced on every call, so only the active slot advances the slideshow
        // when its media completes.
        activeView?.setListener(object : MediaView.DefaultListener() {
            override fun onCompletion(player: MediaPlayer?) {
                showPage(currentPosition.first, currentPosition.second + 1)
            }
        })

        if (type == TYPE_IMAGE) {
            bindImage(drawableRes, loop, title)
        } else {
            bindVideo(path, loop, title)
        }

        updateNavDots(p)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Dot
    ///////////////////////////////////////////////////////////////////////////
    private fun buildNavDots() {
        // Dots are added only when there is more than one page. The first dot starts wide and
        // selected, which matches page 0.
        navDotLayout.removeAllViews()
        val count = pages.size
        for (i in 0 until count) {
            if (count > 1) {
                val iv = ImageView(context)
                iv.setImageResource(if (i == 0) selectedDotRes else normalDotRes)
                val params = LinearLayout.LayoutParams(
                    if (i == 0) selectedDotWidth else normalDotWidth,
                    dotHeight
                )
                params.setMargins(dotMarginStart, 0, 0, 0)
                iv.layoutParams = params
                navDotLayout.addView(iv)
            }
        }
    }

    /**
     * First, the new dot is marked selected and the previous one normal. Then every dot is
     * resized, so only the index for the given position is wide. With 3 dots and position 1, dot 1
     * gets selectedDotWidth and dots 0 and 2 get normalDotWidth.
     */
    private fun updateNavDots(position: Int) {
        val count = navDotLayout.childCount
        val index = position % count
        (navDotLayout.getChildAt(index) as? ImageView)?.setImageResource(selectedDotRes)
        (navDotLayout.getChildAt(currentDotIndex % count) as? ImageView)?.setImageResource(normalDotRes)
        currentDotIndex = position
        for (i in 0 until count) {
            val w = if (i == index) selectedDotWidth else normalDotWidth
            val h = dotHeight
            navDotLayout.getChildAt(i)?.let { setViewSize(it, w, h) }
        }
    }

    /**
     * The layout params are assigned back because that assignment makes the view apply the new
     * size.
     */
    private fun setViewSize(view: View, width: Int, height: Int) {
        val params = view.layoutParams
        params.width = width
        params.height = height
        view.layoutParams = params
    }

    ///////////////////////////////////////////////////////////////////////////
    // Media
    ///////////////////////////////////////////////////////////////////////////
    private fun bindVideo(dataSourcePath: String, isLooping: Boolean, titleText: String) {
        // Everything acts on the slot that is active at call time, so this must run after showPage
        // has swapped the slots.
        activeView?.isLooping = isLooping
        activeView?.setAssertDataSource(dataSourcePath)
        activeView?.setTitleText(titleText)
        activeView?.play()
    }

    private fun bindImage(drawableRes: Int, isLooping: Boolean, titleText: String) {
        activeView?.isLooping = isLooping
        activeView?.setDefaultImage(drawableRes)
        activeView?.setTitleText(titleText)
        activeView?.play()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Animator
    ///////////////////////////////////////////////////////////////////////////
    private val animator = ValueAnimator.ofFloat(0F, 1F).apply {
        // Over 1000 ms, the value goes from 0 to 1. The outgoing slot fades out while the incoming
        // one fades in and slides from half the screen width to 0. At a value of 0.5, both alphas
        // are 0.5 and the offset is a quarter of the screen width.
        duration = 1000L
        addUpdateListener { a ->
            val value = a?.animatedValue as? Float ?: return@addUpdateListener
            standbyView?.alpha = 1 - value
            activeView?.alpha = value
            activeView?.translationX = ScreenUtils.getScreenWidth() / 2 * (1 - value)
        }
        addListener(object : Animator.AnimatorListener {
            // The outgoing slot stays playing underneath until the transition is done, and is
            // paused here.
            override fun onAnimationEnd(animation: Animator) {
                standbyView?.pause()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }

    fun setAnimListener(animListener: AnimListener) {
        this.animListener = animListener
    }

    /**
     * Returns to page 0, entry 0. If a page was already showing, this swaps the slots and animates
     * like any other page change.
     */
    fun restart() {
        animListener?.onRestart()
        showPage(0, 0)
    }

    /**
     * Ending the animator snaps it to its final frame and fires onAnimationEnd, pausing the
     * standby slot before both slots are released.
     */
    fun finish() {
        animListener?.onFinish()
        animator.end()
        arrayOf(videoView1, videoView2).forEach { it.release() }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////
    override fun onClick(v: View?) {
        // Continue moves to the next page's first entry. On the last page (index 2 of 3), the
        // computed position equals pages.size, so the view finishes instead.
        when (v?.id) {
            R.id.btn_continue_layout -> {
                val position = currentPosition.first + 1
                if (position < pages.size) {
                    showPage(position, 0)
                } else {
                    finish()
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner
    ///////////////////////////////////////////////////////////////////////////
    data class Info(
        val type: Int,
        val path: String,
        val resId: Int,
        val loop: Boolean,
        val title: String
    )

    private class AspectRatioPreDrawListener(private val view: MediaView) :
        ViewTreeObserver.OnPreDrawListener {
        /**
         * The listener removes itself first so the resize happens only once. A width of 1080 gives
         * a height of 1920, and 540 gives 960. A zero width leaves the height unchanged.
         */
        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            val width = view.width
            if (width != 0) {
                view.layoutParams.height = (width * 1920f / 1080f).toInt()
            }
            // Returning false cancels the current draw pass.
            return false
        }
    }

    /**
     * The host is told when a page first appears, when restart begins and when finish runs.
     */
    interface AnimListener {
        fun onRestart()

        fun onPageSelected(position: Int)

        fun onFinish()
    }

    companion object {
        /** Page type that shows a drawable; any other type plays the asset at its path. */
        private const val TYPE_IMAGE = 2
    }

}

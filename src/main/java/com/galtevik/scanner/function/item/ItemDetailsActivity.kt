/*
 * Shows one item's detail, which is handed over through TimedCache under a fixed key. start()
 * stores the item and launches the activity, and each new instance removes the entry while it is
 * being constructed. Because of that removal, onDestroy stores the item again on a configuration
 * change so that the recreated instance can read it. The views are lazy lookups and are only valid
 * after setContentView. The two endless animators run from onCreate until onDestroy.
 */
package com.galtevik.scanner.function.item

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.ScreenUtils
import com.Z.core.TimedCache
import com.lorbelix.cache.ItemDetail
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.NoBarBaseActivity
import com.galtevik.scanner.ui.widget.CarouselView

class ItemDetailsActivity : NoBarBaseActivity(), View.OnClickListener {
    private val carouselView by lazy { findViewById<CarouselView>(R.id.carouse_view) }
    private val llreturn by lazy { findViewById<LinearLayout>(R.id.ll_return) }
    private val tvPrice by lazy { findViewById<TextView>(R.id.tv_price) }
    private val tvDesp by lazy { findViewById<TextView>(R.id.tv_desp) }
    private val tvWhere by lazy { findViewById<TextView>(R.id.tv_where) }
    private val buyLayout by lazy { findViewById<FrameLayout>(R.id.ll_buy) }
    private val ivArrow by lazy { findViewById<ImageView>(R.id.iv_arrow) }
    private val mLight by lazy { findViewById<ImageView>(R.id.iv_light) }
    private var lightAnimator: ObjectAnimator? = null
    private var arrowAnimator: ObjectAnimator? = null

    /**
     * Runs at construction, before onCreate. If start() stored its Any() placeholder, the safe
     * cast gives null, and then no item fields or click actions apply.
     */
    private val item: ItemDetail? = TimedCache.remove("vaswe_asfwqe") as? ItemDetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_details)
        item?.let {
            // listOfNotNull drops a null thumbnail, so the carousel can receive an empty list.
            carouselView.setData(listOfNotNull<Any>(it.thumbnail))
            carouselView.startAutoScroll()
        }
        listOf(llreturn, buyLayout).forEach { it.setOnClickListener(this) }

        startAnimations()
        item?.let {
            tvDesp.text = it.description
            // Example: currency "$" and price 12 give "$12". A null part becomes empty, so if both
            // are null the text is "".
            tvPrice.text = "${it.currency.orEmpty()}${it.price ?: ""}"
            tvWhere.text = "${DimenUtils.getString(R.string.item_search_result_detail_by)} ${it.author}"
        }
    }

    private fun startAnimations() {
        // Slides the light from -146 px to the screen width minus three times 80dp. For example, a
        // width of 1080 at 240 px per 80dp ends at 360. Each pass lasts 3 s and restarts from the
        // left.
        lightAnimator = ObjectAnimator.ofFloat(mLight, "translationX", -146f, ScreenUtils.getScreenWidth().toFloat() - ScreenUtils.dpToPx(80f) * 3).apply {
            duration = 3000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            start()
        }

        // Each 800 ms cycle moves the arrow 15 px right, back, 15 px left and back, at a constant
        // speed.
        arrowAnimator = ObjectAnimator.ofFloat(ivArrow, "translationX", 0f, 15f, 0f, -15f, 0f).apply {
            duration = 800
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        carouselView.stopAutoScroll()
        arrowAnimator?.cancel()
        lightAnimator?.cancel()

        lightAnimator = null
        arrowAnimator = null
        // The new instance's field initializer removes the entry again, so without this re-put a
        // rotation would leave the recreated screen empty.
        if (isChangingConfigurations) {
            item?.let { TimedCache.put("vaswe_asfwqe", it, 60_000L) }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_return -> finish()
            R.id.ll_buy -> {
                // The item's link is opened; null means no action.
                item?.link?.let {
                    PackageUtils.openUri(this, it)
                }
            }
        }
    }

    companion object {
        /** Opens the details of an item (the key must be the one the activity reads). */
        fun start(context: Context?, item: ItemDetail?) {
            // The Any() placeholder still fills the key when item is null. The activity's safe
            // cast then turns it back into null.
            TimedCache.put("vaswe_asfwqe", item ?: Any(), 60_000L)
            // With a null context nothing is launched, but the entry has already been stored.
            context?.startActivity(Intent(context, ItemDetailsActivity::class.java))
        }
    }
}

/*
 * Shows one shopping item: start() stores it in ItemStore and launches the screen, and the screen
 * reads it back once when it is created. onCreate fills the carousel and text views from that item
 * and starts two endless animations, which onDestroy cancels along with the carousel scroll. Taps
 * on the return and buy views both go to onClick.
 */
package com.galtevik.scanner.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.browser.BrowserUtils
import com.shopping.item.model.ItemInfo
import com.galtevik.scanner.R
import com.galtevik.scanner.function.ItemStore
import com.galtevik.scanner.ui.widget.CarouselView

class ItemDetailsActivity : NoBarBaseActivity() , View.OnClickListener {

    private val carouselView by lazy {
        findViewById<CarouselView>(R.id.carouse_view)
    }
    private val llreturn by lazy {
        findViewById<LinearLayout>(R.id.ll_return)
    }
    private val tvPrice by lazy {
        findViewById<TextView>(R.id.tv_price)
    }
    private val tvDesp by lazy {
        findViewById<TextView>(R.id.tv_desp)
    }
    private val tvWhere by lazy {
        findViewById<TextView>(R.id.tv_where)
    }
    private val buyLayout  by lazy {
        findViewById<FrameLayout>(R.id.ll_buy)
    }
    private val ivArrow by lazy {
        findViewById<ImageView>(R.id.iv_arrow)
    }
    private val mLight by lazy {
        findViewById<ImageView>(R.id.iv_light)
    }
    private var lightAnimator: ObjectAnimator? = null
    private var arrowAnimator: ObjectAnimator? = null

    // The item handed over by start(); a placeholder object is stored when none was given
    private val  item = ItemStore.get("vaswe_asfwqe") as? ItemInfo

    companion object {
        fun start(ctx:Context?, item: ItemInfo?) {
            // The same key is read back by the item property.
            ItemStore.put("vaswe_asfwqe", item?:Any())
            ctx?.startActivity(Intent(ctx, ItemDetailsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_details)
        // With a null item the carousel gets no images and does not scroll.
        item?.let {
            carouselView.setImages(it.images().toMutableList())
            carouselView.startScroll()
        }
        // Both views share this activity as their listener, so onClick tells them apart by id.
        listOf<ViewGroup>(llreturn, buyLayout).forEach {
            it.setOnClickListener(this)
        }
        startAnimations()
        // When item is null the three texts keep whatever the layout sets.
        item?.let {
            tvDesp.text = it.description()
            tvPrice.text = it.priceValue()+ it.priceUnit()
            tvWhere.text = "${ResourceUtils.getString(R.string.item_search_result_detail_by)} ${it.seller()}"
        }
    }

    private fun startAnimations() {
        // The light moves from -146 px to the screen width minus three times
        // ScreenUtils.dpToPx(80f); if that returns 240 on a 1080-wide screen, it ends at 360.
        lightAnimator = ObjectAnimator.ofFloat(mLight, "translationX", -146f, ScreenUtils.getScreenWidth().toFloat() - ScreenUtils.dpToPx( 80f) * 3).apply {
            duration = 3000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            start()
        }
        // The five values make four equal 200 ms segments of the 800 ms cycle, which the linear
        // interpolator plays at constant speed.
        arrowAnimator = ObjectAnimator.ofFloat(ivArrow, "translationX", 0f, 15f, 0f, -15f, 0f).apply {
            duration = 800
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            start()
        }
    }
    /**
     * Both animators repeat forever, so they are cancelled here and the fields cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        carouselView.stopScroll()
        arrowAnimator?.cancel()
        lightAnimator?.cancel()
        arrowAnimator = null
        lightAnimator = null
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ll_return->{
                finish()
            }
            R.id.ll_buy->{
                // Nothing opens if item or its buy URL is null.
                item?.buyUrl()?.let {
                    BrowserUtils.openUrl(this,it)
                }
            }
        }

    }
}

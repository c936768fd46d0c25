/*
 * Builds a two-plan purchase screen: a top and a bottom plan row, each with a checkbox, title and
 * description, plus a buy container, an image carousel and two looping animations. onFinishInflate
 * runs the overridden hooks as setup steps: onResume binds every view and starts the animations,
 * onShow wires clicks and onPurchaseSuccess adjusts spacing for the screen height. The inherited
 * selectBottomSubs flag records which row is chosen; onHide, onClick and setProductPrice read and
 * write it, and the buy click uses it to pick between currentDynamicProductId and
 * currentTopProductId. Prices and texts come from BillingManager flags and the SKU list that
 * setProductPrice receives.
 */
package com.galtevik.scanner.function.billing

import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.util.PriceFormatter
import com.galtevik.scanner.config.AppConfig
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.widget.CarouselView
import com.calsario.EventReporter

class BillingView1 : BillingBaseLayout, View.OnClickListener {

    /**
     * Bound in onResume; stays null until then, so every use is null-safe. selectTopPlan checks it
     * and selectBottomPlan clears it.
     */
    private var monthCheckBox: CheckBox? = null
    private var yearCheckBox: CheckBox? = null
    /**
     * Receives text only through setButtonText; clicks are handled on buyContainer, not on this
     * view.
     */
    private var buyButton: TextView? = null
    private var buyContainer: FrameLayout? = null
    private var carouselView: CarouselView? = null
    private var lightImage: ImageView? = null
    /**
     * Holds the light sweep so it outlives startLightAnimation; it is null when the layout has no
     * iv_light.
     */
    private var lightAnimator: ObjectAnimator? = null

    /**
     * TextView.textSize takes sp, and both plan selectors apply the same sizes, so selecting a row
     * changes only its colours and background.
     */
    private var titleTextSize = 16f
    private var despTextSize = 11f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The four-argument View constructor exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Order matters here: onResume binds the views that onShow attaches listeners to and that
     * onPurchaseSuccess looks up margins for.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        onResume()
        onShow()
        onPurchaseSuccess()
        setupPrivacyText()
    }

    /**
     * Reached through onDestroy, which onResume calls.
     */
    private fun setupCarousel() {
        carouselView = findViewById(R.id.carouselView)
        
        // Only on screens taller than 680 dp is the banner height replaced. The new params set
        // width and height only, so any rules or margins from the XML params no longer apply.
        if (ScreenUtils.getScreenHeightDp() > 680) {
            val height = DimenUtils.getDimension(R.dimen.billing_banner_height_adapter).toInt()
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
            carouselView?.layoutParams = layoutParams
        }
        
        // 启动自动滚动
        carouselView?.startAutoScroll()
    }

    /**
     * Re-texts both rows as soon as a presenter exists, before any SKU list has arrived.
     */
    override fun onPresenterAttached() {
        updateTexts(BillingManager.isStrategyOn())
    }

    /**
     * z is the strategy flag. When it is on, despTop is hidden and the top title shows the yearly
     * or monthly price depending on isBillingAvailable. When it is off, the two gp_top text pairs
     * swap rows depending on isBillingAvailable, and every price shown is the masked one.
     */
    private fun updateTexts(z: Boolean) {
        // despTop is only ever hidden in this method, never made visible again, while despBottom
        // is always made visible.
        despBottom?.visibility = View.VISIBLE
        mBottomTip?.text = context.getString(R.string.prize_wheel_winning_dialog_bottom_info)
        if (z) {
            despTop?.visibility = View.GONE
            titleBottom?.text = context.getString(R.string.premium_b_btn_title)
            despBottom?.text = context.getString(R.string.premium_b_btn_desp)
            if (!this.isBillingAvailable()) {
                titleTop?.text = context.getString(R.string.vip_month_tip, BillingManager.getYearlyPrice())
            } else {
                titleTop?.text = context.getString(R.string.vip_year_tip, BillingManager.getMonthlyPrice())
            }
        } else {
            if (!this.isBillingAvailable()) {
                titleTop?.text = context.getString(R.string.gp_top_title2)
                despTop?.text = context.getString(R.string.gp_top_desp2, BillingManager.getMaskedPrice())
                titleBottom?.text = context.getString(R.string.gp_top_title)
                despBottom?.text = context.getString(R.string.gp_top_desp3)
            } else {
                titleTop?.text = context.getString(R.string.gp_top_title)
                despTop?.text = context.getString(R.string.gp_top_desp3, BillingManager.getMaskedPrice())
                titleBottom?.text = context.getString(R.string.gp_top_title2)
                despBottom?.text = context.getString(R.string.gp_top_desp2, BillingManager.getMaskedPrice())
            }
        }
        // Recomputes the selection and the button text for the texts just written.
        onHide()
    }

    /**
     * With the strategy off, the given price is discarded. For example, passing the yearly price
     * returns getMaskedPrice() instead.
     */
    private fun resolveDisplayPrice(s: String): String {
        return if (!BillingManager.isStrategyOn()) BillingManager.getMaskedPrice() else s
    }

    /**
     * Binds every view this class and its base class touch, so it must run before onShow, onHide
     * or setProductPrice.
     */
    override fun onResume() {
        llTop = findViewById(R.id.ll_btn_top)
        llBottom = findViewById(R.id.ll_btn_bottom)
        this.monthCheckBox = findViewById(R.id.cb_month)
        this.buyButton = findViewById(R.id.btn_continue_buy)
        this.buyContainer = findViewById(R.id.ll_buy)
        this.yearCheckBox = findViewById(R.id.cb_year)
        titleTop = findViewById(R.id.tv_top_title)
        titleBottom = findViewById(R.id.tv_bottom_title)
        despTop = findViewById(R.id.tv_top_desp)
        despBottom = findViewById(R.id.tv_bottom_desp)
        mArrow = findViewById(R.id.iv_arrow)
        mClose = findViewById(R.id.iv_close)
        lightImage = findViewById(R.id.iv_light)
        // The bottom row starts out looking selected; onHide may change this later.
        llBottom?.setBackground(ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected))
        // These initial texts pass through resolveDisplayPrice. The top row gets the yearly price,
        // the bottom title the monthly one, and the bottom description the lifetime one.
        titleTop?.text = context.getString(R.string.vip_month_tip, resolveDisplayPrice(BillingManager.getYearlyPrice()))
        despTop?.text = context.getString(R.string.vip_month_tip2, resolveDisplayPrice(BillingManager.getYearlyPrice()))
        titleBottom?.text = context.getString(R.string.vip_year_tip, resolveDisplayPrice(BillingManager.getMonthlyPrice()))
        despBottom?.text = context.getString(R.string.premium_b_btn_desp, resolveDisplayPrice(BillingManager.getLifetimePrice()))
        mBottomTip = findViewById(R.id.tv_bottom_tip)
        // The separator appears only when the width is exactly 1080 px and the height is more than
        // 1920 px. Both sizes come from ScreenUtils.
        if (ScreenUtils.getScreenWidth() == 1080 && ScreenUtils.getScreenHeight() > 1920) {
            val separate: View? = findViewById(R.id.bottom_separate)
            separate?.visibility = View.VISIBLE
        }
        // After the arrow starts, onDestroy sets up the carousel, then the light sweep starts and
        // the close button's alpha is updated.
        this.startArrowAnimation()
        onDestroy()
        startLightAnimation()
        updateCloseAlpha()
    }

    private fun startLightAnimation() {
        // The sweep runs from -146 px to the screen width minus three buy margins. If that margin
        // resolves to 40 px on a 1080-px screen, it ends at 960.
        lightAnimator = lightImage?.let { lightView ->
            ObjectAnimator.ofFloat(
                lightView,
                "translationX",
                -146f,
                (ScreenUtils.getScreenWidth() - DimenUtils.getDimension(R.dimen.billing_1_buy_margin) * 3).toFloat()
            ).apply {
                // Each pass takes 3 s and restarts from the left edge, forever.
                duration = 3000L
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
            }
        }
        lightAnimator?.start()

    }

    /**
     * Handles spacing only. On screens under 600 dp it hides v_space1 and sets a 20 dp top margin
     * on ll_buy. Otherwise it sets a 10 dp top margin on ll_bottom_privacy.
     */
    override fun onPurchaseSuccess() {
        // v_space1 and ll_buy are used without null checks, so the layout must contain them. The
        // margin casts need parents that supply MarginLayoutParams.
        if (ScreenUtils.getScreenHeightDp() < 600) {
            val spaceEnd = findViewById<View>(R.id.v_space1)
            spaceEnd.visibility = View.GONE

            val buyTop = findViewById<FrameLayout>(R.id.ll_buy)
            val marginTop = buyTop.layoutParams
            marginTop?.apply {
                (this as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils.dpToPx(20f.toFloat())
            }
        } else {
            // 调整底部隐私政策间距
            val privacyContainer = findViewById<LinearLayout>(R.id.ll_bottom_privacy)
            val layoutParams = privacyContainer.layoutParams
            if (layoutParams != null) {
                (layoutParams as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils.dpToPx(10f)
            }
        }
    }

    /**
     * Its only effect is to run setupCarousel.
     */
    override fun onDestroy() {
        setupCarousel()
    }

    private fun startArrowAnimation() {
        // The arrow drifts 15 px right, back, 15 px left and back over 800 ms, at constant speed
        // because of the linear interpolator.
        val animator = ObjectAnimator.ofFloat(this.mArrow, "translationX", 0f, 15f, 0f, -15f, 0f)
        animator.duration = 800L
        animator.interpolator = LinearInterpolator()
        animator.start()
        animator.repeatCount = ObjectAnimator.INFINITE
    }

    /**
     * This single listener handles both rows, both checkboxes, the close icon and the buy
     * container, and onClick dispatches by view id.
     */
    override fun onShow() {
        llTop?.setOnClickListener(this)
        llBottom?.setOnClickListener(this)
        monthCheckBox?.setOnClickListener(this)
        yearCheckBox?.setOnClickListener(this)
        mClose?.setOnClickListener(this)
        buyContainer?.setOnClickListener(this)
    }

    /**
     * z is isBillingAvailable(). Renew mode and style two hide one row and force the other to be
     * selected. If z is true, the bottom row is hidden and the top row selected with the flag
     * false; otherwise the top row is hidden and the bottom row selected. The two modes differ
     * only in button text. If no branch matches, nothing changes.
     */
    override fun onHide() {
        val z = this.isBillingAvailable()
        // This local copy of the flag is read only by the premium branch.
        val selectBottomSubs = this.selectBottomSubs
        // In this mode a row tap is overridden. With z true, tapping the bottom row sets the flag
        // to true in onClick, and the call to onHide then sets it back to false and reselects the
        // top row.
        if (AppConfig.isRenewMode()) {
            var z1 = true
            if (z) {
                setBottomLinerlayoutVisiable(View.GONE)
                selectTopPlan()
                z1 = false
            } else {
                setTopLinerlayoutVisiable(View.GONE)
                selectBottomPlan()
            }
            this.selectBottomSubs = z1
            setButtonText(R.string.premium_start_renew)
        } else if (AppConfig.isPremium() && !AppConfig.isPremiumForever()) {
             if (selectBottomSubs) {
                if (z) {
                    setButtonText(R.string.premium_start_renew)
                } else {
                    setButtonText(R.string.premium_start_upgrade)
                }
            } else {
                if (z) {
                    setButtonText(R.string.premium_start_upgrade)
                } else {
                    setButtonText(R.string.premium_start_renew)
                }
            }
        } else if (this.isStyleTwo()) {
            var z1 = true
            if (z) {
                setBottomLinerlayoutVisiable(View.GONE)
                selectTopPlan()
                z1 = false
            } else {
                setTopLinerlayoutVisiable(View.GONE)
                selectBottomPlan()
            }
            this.selectBottomSubs = z1
            setButtonText(R.string.premium_start_upgrade)
        }
    }

    /**
     * The checkboxes forward to their rows through performClick, so tapping a checkbox or its row
     * gives the same selection, logging and ids.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cb_month -> {
                llTop?.performClick()
            }
            // The flag is set before onHide so that the premium branch reads the new choice.
            R.id.ll_btn_top -> {
                selectTopPlan()
                selectBottomSubs = false
                onHide()
                fillDefaultProductIds()
                // getSkuName is applied to whatever id is already stored, so every tap maps the
                // current value again.
                this.currentTopProductId = BillingManager.getSkuName(currentTopProductId)
                EventReporter.logEvent(
                    "iab_gp_show",
                    "click",
                    BillingManager.getStyle().toString(),
                    "enter",
                    this.enter.toString(),
                    "packetName",
                    this.currentTopProductId,
                    "ageBannerStyle",
                    AppConfig.getAgeBannerStyle().toString()
                )
            }
            R.id.cb_year -> {
                llBottom?.performClick()
            }
            // The bottom row logs two events. The second one reports currentDynamicProductId after
            // refreshProductIds has updated it.
            R.id.ll_btn_bottom -> {
                selectBottomPlan()
                selectBottomSubs = true
                onHide()
                EventReporter.logEvent("inapp_billing", "click", "year", "ageBannerStyle", AppConfig.getAgeBannerStyle().toString())
                refreshProductIds()
                EventReporter.logEvent(
                    "iab_gp_show",
                    "click",
                    BillingManager.getStyle().toString(),
                    "enter",
                    this.enter.toString(),
                    "packetName",
                    this.currentDynamicProductId,
                    "ageBannerStyle",
                    AppConfig.getAgeBannerStyle().toString()
                )
            }
            // This flag is the one left by the last row tap, onHide or setProductPrice.
            R.id.ll_buy -> {
                // The bottom row buys currentDynamicProductId and the top row buys
                // currentTopProductId.
                val enter = if (selectBottomSubs) {
                    currentDynamicProductId
                } else {
                    currentTopProductId
                }
                // With no presenter attached, a tap on the buy container does nothing.
                val billPresenter = billPresenter
                         billPresenter?.purchaseSku(enter, this.enter.toString())
            }
            R.id.iv_close -> {
                randomlyShowPresenter()
            }
        }
    }

    /**
     * selectTopPlan mirrors this method. Neither method touches selectBottomSubs, so callers must
     * set it to match.
     */
    private fun selectBottomPlan() {
        yearCheckBox?.isChecked = true
        monthCheckBox?.isChecked = false
        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleBottom?.textSize = titleTextSize
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despBottom?.textSize = despTextSize
        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleTop?.textSize = titleTextSize
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despTop?.textSize = despTextSize
        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
    }

    private fun selectTopPlan() {
        monthCheckBox?.isChecked = true
        yearCheckBox?.isChecked = false
        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleTop?.textSize = titleTextSize
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despTop?.textSize = despTextSize
        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleBottom?.textSize = titleTextSize
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despBottom?.textSize = despTextSize
        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
    }

    /**
     * The list fills the rows. onHide runs first so that the selection and flag are settled, then
     * refreshProductIds runs. With a null list, only those two calls happen.
     */
    override fun setProductPrice(list: List<SkuDetailsItem>?) {
        val z = this.isBillingAvailable()
        onHide()
        refreshProductIds()
        // Only items of type "subs" are used. If several map to the same row, the last one's texts
        // and ids win.
        list?.forEach { skuDetailsItem ->
            if (skuDetailsItem.type == "subs") {
                val billPresenterRef: BillingPresenter? = billPresenter
                // The presenter's child id is preferred; without a presenter or a child id, the
                // item's own productId is used.
                val baseSkuId = billPresenterRef?.getChildSkuId(skuDetailsItem.productId) ?: skuDetailsItem.productId
                val titleStrRes: Int
                val descStrRes: Int
                val isPriceReduction: Boolean
                // isPriceReduction chooses the row: true fills the bottom row and false fills the
                // top. With z true, the month item goes to the bottom and the year item to the
                // top; with z false, the reverse. Any unknown id is handled like the year item.
                when (baseSkuId) {
                    "com.billing.year" -> {
                        if (BillingManager.isStrategyOn()) {
                            if (!z) {
                                titleStrRes = R.string.premium_b_btn_title
                                descStrRes = R.string.premium_b_btn_desp
                            } else {
                                titleStrRes = R.string.vip_year_tip
                                descStrRes = R.string.premium_b_btn_desp
                            }
                        } else {
                            titleStrRes = R.string.gp_top_title
                            descStrRes = R.string.gp_top_desp3
                        }
                        isPriceReduction = !z
                    }
                    "com.billing.month" -> {
                        if (BillingManager.isStrategyOn()) {
                            titleStrRes = R.string.vip_month_tip
                            descStrRes = R.string.vip_month_tip2
                        } else {
                            titleStrRes = R.string.gp_top_title2
                            descStrRes = R.string.gp_top_desp2
                        }
                        isPriceReduction = z
                    }
                    else -> {
                        // any other product is treated like the yearly one
                        if (BillingManager.isStrategyOn()) {
                            if (!z) {
                                titleStrRes = R.string.premium_b_btn_title
                                descStrRes = R.string.premium_b_btn_desp
                            } else {
                                titleStrRes = R.string.vip_year_tip
                                descStrRes = R.string.premium_b_btn_desp
                            }
                        } else {
                            titleStrRes = R.string.gp_top_title
                            descStrRes = R.string.gp_top_desp3
                        }
                        isPriceReduction = !z
                    }
                }
                if (isPriceReduction) {
                    // When the presenter reports a product id, the bottom row takes its texts from
                    // the SKU that matches currentDynamicProductId, not from this item.
                    if (billPresenterRef?.getProductId() != null) {
                        val reduced = billPresenterRef?.findSkuDetails(currentDynamicProductId)
                        // If no SKU matches, neither the bottom row nor currentBottomProductId
                        // changes.
                        if (reduced != null) {
                            currentBottomProductId = reduced.productId
                            val pType = if (billPresenterRef != null) {
                                billPresenterRef.getSkuPrice(reduced.priceType)
                                    ?: reduced.priceType
                            } else reduced.priceType
                            // The bottom texts are rewritten only when the strategy is off.
                            if (BillingManager.isStrategyOn()) {
                                reduced.singlePrice
                            } else {
                                val price = reduced.price
                                setTitleBottomRes(titleStrRes, price)
                                setDespBottomRes(descStrRes, price)
                            }
                            PriceFormatter.formatPrice(reduced.price, reduced.periodDays, reduced.price_amount_micros, reduced.price_currency_code, 2)
                        }
                    } else {
                        // Without a presenter product id, the mapped SKU from the same list is
                        // used, falling back to this item when the list lacks it.
                        val bottomSkuId = BillingManager.getSkuName(skuDetailsItem.productId)
                        currentBottomProductId = bottomSkuId
                        val replaceSkuDetailsItem = list?.find { it.productId == bottomSkuId } ?: skuDetailsItem
                        val pType = if (billPresenterRef != null) {
                            billPresenterRef.getSkuPrice(replaceSkuDetailsItem.priceType) ?: replaceSkuDetailsItem.priceType
                        } else replaceSkuDetailsItem.priceType
                        // The single price is used when the strategy is on, and the full price
                        // otherwise.
                        val sp: String? = if (BillingManager.isStrategyOn()) replaceSkuDetailsItem.singlePrice else replaceSkuDetailsItem.price
                        PriceFormatter.formatPrice(replaceSkuDetailsItem.price, replaceSkuDetailsItem.periodDays, replaceSkuDetailsItem.price_amount_micros, replaceSkuDetailsItem.price_currency_code, 2)
                        if (!BillingManager.isStrategyOn()) {
                            setTitleBottomRes(titleStrRes, sp)
                            setDespBottomRes(descStrRes, sp)
                        }
                        val bottomSuffix = billPresenterRef?.getSkuPrice(replaceSkuDetailsItem.priceType, true)
                        val bottomOffText = if (bottomSuffix == null) pType + "ly" else null
                        // The config follows the row's product: with z false the bottom row holds
                        // the year item, so it uses the year config.
                        val skuConfig = if (!z) BillingManager.getSkuConfig("com.billing.year") else BillingManager.getSkuConfig("com.billing.month")

                        // Non-empty decoded title and description texts replace the resource
                        // texts, even when the strategy is on. A non-empty replaceSku replaces the
                        // id that will be bought.
                        if (skuConfig != null) {
                            val decodeText = BillingManager.decodeText(skuConfig.title)
                            if (decodeText != null && decodeText.length > 0) {
                                setTitleBottomFormatted(decodeText, sp)
                            }
                            val decodeText2 = BillingManager.decodeText(skuConfig.desc)
                            if (decodeText2 != null && decodeText2.length > 0) {
                                setDespBottomFormatted(decodeText2, sp)
                            }
                            BillingManager.getStrategyButton().length
                            if (skuConfig.replaceSku.length > 0) {
                                currentBottomProductId = skuConfig.replaceSku
                            }
                        }
                    }
                } else {
                    // The top row always takes texts from this item's mapped SKU, or from this
                    // item when the list lacks that SKU.
                    val topSkuId = BillingManager.getSkuName(skuDetailsItem.productId)
                    currentTopProductId = topSkuId
                    val topItem = list?.find { it.productId == topSkuId }
                    // Only the price string comes from topItem. The micros and currency passed to
                    // formatPrice below always come from the incoming item.
                    val price = if (topItem != null) topItem.price else skuDetailsItem.price
                    var display = price
                    if (BillingManager.isStrategyOn()) {
                        // second argument is the subscription period in months
                        display = PriceFormatter.formatPrice(price, if (z) 12 else 1, skuDetailsItem.price_amount_micros, skuDetailsItem.price_currency_code, 2)
                    }
                    // With z true the top row holds the year item, so the period is 12; with z
                    // false it is the month item, so the period is 1.
                    setTitleTopRes(titleStrRes, display)
                    setDespTopRes(descStrRes, display)
                    // Decoded config texts and replaceSku override the top row the same way they
                    // override the bottom row.
                    val skuCfg = if (z) BillingManager.getSkuConfig("com.billing.year") else BillingManager.getSkuConfig("com.billing.month")
                    if (skuCfg != null) {
                        val tTop = BillingManager.decodeText(skuCfg.title)
                        if (tTop != null && tTop.length > 0) {
                            setTitleTopFormatted(tTop, display)
                        }
                        val dTop = BillingManager.decodeText(skuCfg.desc)
                        if (dTop != null && dTop.length > 0) {
                            setDespTopFormatted(dTop, display)
                        }
                        if (skuCfg.replaceSku.length > 0) {
                            currentTopProductId = skuCfg.replaceSku
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until onResume has bound buyButton.
     */
    fun setButtonText(resId: Int, vararg formatArgs: Any) {
        buyButton?.let { button ->
            val text = if (formatArgs.isNotEmpty()) {
                // With format arguments, any exception from getString leaves the button blank
                // instead of propagating. Without arguments, getString is called unguarded.
                try {
                    context.getString(resId, *formatArgs)
                } catch (e: Exception) {
                    ""
                }
            } else context.getString(resId)
            button.text = text
        }
    }
}

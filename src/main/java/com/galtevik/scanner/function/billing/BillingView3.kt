/*
 * Runs a two-plan subscription screen: once inflated, it binds its child views, starts a sliding
 * light, a wobbling arrow and an auto-scrolling carousel, and lets the user pick the top or bottom
 * plan and buy it. Inflation runs onResume, then onShow, then onPurchaseSuccess, so views are
 * bound before listeners or text touch them. onPresenterAttached and setProductPrice fill titles
 * and prices, then call onHide, which picks the default plan from ScannerPrefs flags and
 * isBillingAvailable and sets the buy button text. The state shared with the base layout,
 * selectBottomSubs and the top and dynamic product ids, decides which SKU the buy row sends to
 * billPresenter.
 */
package com.galtevik.scanner.function.billing

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.calsario.EventReporter
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.android.billing.compat.util.PriceFormatter
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs

/**
 * Handles every click itself: onShow registers this view as the listener for both plan rows, both
 * checkboxes, the close icon and the buy row.
 */
class BillingView3 : com.galtevik.scanner.function.billing.BillingBaseLayout, View.OnClickListener {
    /**
     * Fields below stay null until onResume looks them up, so each use goes through a safe call.
     */
    private var buyLayout: FrameLayout ?= null
    private var lightView: android.widget.ImageView?= null
    private var buyButton: android.widget.TextView?= null
    private var monthCheckBox: android.widget.CheckBox?= null
    private var carouselView: com.galtevik.scanner.ui.widget.CarouselView?= null
    private var yearCheckBox: android.widget.CheckBox?= null
    /**
     * Holds the endless sweep of lightView created in startBannerAnimation, not the arrow wobble,
     * which is started without being stored.
     */
    private var arrowAnimator: android.animation.ObjectAnimator?= null

    constructor(context: android.content.Context) : super(context)
    constructor(context: android.content.Context, attrs: android.util.AttributeSet?) : super(context, attrs)
    constructor(context: android.content.Context, attrs: android.util.AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    @android.annotation.TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    constructor(context: android.content.Context, attrs: android.util.AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Order matters: onResume binds every view that onShow then wires and that onPurchaseSuccess
     * resizes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        onResume()
        onShow()
        onPurchaseSuccess()
        setupPrivacyText()
    }

    private fun configureCarousel() {
        carouselView = findViewById(R.id.carouselView)
        // The 680 dp threshold is compared against the current screen width. A 800 dp screen gets
        // the fixed banner height, while a 411 dp screen keeps the carousel's layout-inflated
        // size.
        val isTabletOrLandscape = com.android.absbase.utils.ScreenUtils.screenWidthDp() > 680
        if (isTabletOrLandscape) {
            // -1 is MATCH_PARENT, so the carousel spans the full width, and only its height comes
            // from the dimension resource.
            val lp = android.widget.RelativeLayout.LayoutParams(-1, com.android.absbase.utils.DimenUtils.getDimension(R.dimen.billing_banner_height_adapter).toInt())
            carouselView?.setLayoutParams(lp)
        }
        carouselView?.startAutoScroll()
    }

    /**
     * The texts follow isBillingAvailable: when false, the top row offers the month plan; when
     * true, the top row offers the year plan. Both use the masked price until setProductPrice
     * replaces it with real prices.
     */
    override fun onPresenterAttached() {
        despTop?.visibility = GONE
        despBottom?.visibility = VISIBLE
        titleBottom?.text = context.getString(R.string.premium_b_btn_title)
        despBottom?.text = context.getString(R.string.premium_new_free_tip)

        if (!isBillingAvailable()) {
            titleTop?.text = context.getString(R.string.vip_month_tip, BillingManager.getMaskedPrice())
            despTop?.text = context.getString(R.string.premium_new_free_tip, BillingManager.getMaskedPrice())
        } else {
            titleTop?.text = context.getString(R.string.premium_new_buy_year, BillingManager.getMaskedPrice())
            despTop?.text = context.getString(R.string.premium_new_free_year_price_tip, BillingManager.getMaskedPrice())
        }

        // onHide runs last so that the plan selection and button label are applied over the texts
        // set above.
        onHide()
    }

    /**
     * Binds the base-class fields (llTop, llBottom, titles, descriptions, mArrow, mClose,
     * mBottomTip) as well as this class's own, so it must run before any method that reads them.
     * The bottom row starts out with the selected background until onHide chooses a plan.
     */
    override fun onResume() {
        llTop = findViewById(R.id.ll_btn_top)
        llBottom = findViewById(R.id.ll_btn_bottom)
        monthCheckBox = findViewById(R.id.cb_month)
        buyButton = findViewById(R.id.btn_continue_buy)
        buyLayout = findViewById(R.id.ll_buy)
        yearCheckBox = findViewById(R.id.cb_year)
        titleTop = findViewById(R.id.tv_top_title)
        titleBottom = findViewById(R.id.tv_bottom_title)
        despTop = findViewById(R.id.tv_top_desp)
        despBottom = findViewById(R.id.tv_bottom_desp)
        mArrow = findViewById(R.id.iv_arrow)
        mClose = findViewById(R.id.iv_close)
        lightView = findViewById(R.id.iv_light)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        mBottomTip = findViewById(R.id.tv_bottom_tip)
        startArrowAnimation()
        // onDestroy here only runs configureCarousel, which starts the carousel's auto-scroll.
        onDestroy()
        startBannerAnimation()
        updateCloseAlpha()
    }

    private fun startBannerAnimation() {
        arrowAnimator = lightView?.let { view ->
            ObjectAnimator.ofFloat(view, "translationX", -146F, ScreenUtils.screenWidthPx() - DimenUtils.getDimension(R.dimen.billing_1_buy_margin) * 3).apply {
                duration = 3000
                repeatCount = -1
                repeatMode = ObjectAnimator.RESTART
            }
        }

        arrowAnimator?.start()
    }

    /**
     * Compacts the layout on short screens. A 1280 px tall screen hides the spacer and pulls the
     * privacy row up to zero top margin; a 1920 px screen keeps both unchanged.
     */
    override fun onPurchaseSuccess() {
        if (com.android.absbase.utils.ScreenUtils.screenHeightPx() < 1800) {
            val space1 = findViewById<View>(R.id.v_space1)
            space1.visibility = GONE
            val layoutParams = findViewById<LinearLayout>(R.id.ll_bottom_privacy).layoutParams
            (layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin = 0
        }
    }

    override fun onDestroy() {
        configureCarousel()
    }

    private fun startArrowAnimation() {
        // Wobbles the arrow 15 px right, back, 15 px left and back over 800 ms with linear timing.
        val animatorX = ObjectAnimator.ofFloat(mArrow, "translationX", 0F, 15F, 0F, -15F, 0F)
        animatorX.duration = 800
        animatorX.interpolator = android.view.animation.LinearInterpolator()
        animatorX.start()
        animatorX.repeatCount = -1
    }

    override fun onShow() {
        llTop?.setOnClickListener(this)
        llBottom?.setOnClickListener(this)
        monthCheckBox?.setOnClickListener(this)
        yearCheckBox?.setOnClickListener(this)
        mClose?.setOnClickListener(this)
        buyLayout?.setOnClickListener(this)
    }

    /**
     * Chooses the default plan and the buy button label. The first matching branch wins, and if no
     * flag matches, the selection and label are left as they were. In the isPsyFlag and isStyleTwo
     * branches, a false isBillingAvailable hides the top row and selects the bottom plan, while
     * true hides the bottom row and selects the top. selectBottomSubs is then set to match.
     */
    override fun onHide() {
        val isPurchased = isBillingAvailable()
        val isBottom = selectBottomSubs
        when {
            ScannerPrefs.isPsyFlag -> {
                if (!isPurchased) {
                    setTopLinerlayoutVisiable(View.GONE)
                    selectBottomPlan()
                } else {
                    setBottomLinerlayoutVisiable(View.GONE)
                    selectTopPlan()
                }
                selectBottomSubs = !isPurchased
                onTrack(R.string.premium_start_renew)
            }

            ScannerPrefs.isPsmFlag && !ScannerPrefs.isPsmUpgraded -> {
                // The label is renew when the selected row matches isBillingAvailable (bottom with
                // true, or top with false) and upgrade otherwise. For example, bottom selected
                // with false gives upgrade. This branch changes no selection.
                onTrack(if (isBottom && isPurchased || !isBottom && !isPurchased) R.string.premium_start_renew else R.string.premium_start_upgrade)
            }

            isStyleTwo() -> {
                if (!isPurchased) {
                    setTopLinerlayoutVisiable(View.GONE)
                    selectBottomPlan()
                } else {
                    setBottomLinerlayoutVisiable(View.GONE)
                    selectTopPlan()
                }
                selectBottomSubs = !isPurchased
                onTrack(R.string.premium_start_upgrade)
            }
        }
    }

    /**
     * Because the plan clicks call onHide after setting selectBottomSubs, the isPsyFlag and
     * isStyleTwo branches reset the choice to the one isBillingAvailable dictates. A user's pick
     * only holds when neither flag applies.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_btn_top -> {
                selectTopPlan()
                selectBottomSubs = false
                onHide()
                fillDefaultProductIds()
                // currentTopProductId is mapped through getSkuName before being logged, so the
                // event carries the mapped name.
                currentTopProductId = BillingManager.getSkuName(currentTopProductId)
                EventReporter.logEvent("iab_gp_show", "click", BillingManager.getStyle().toString(), "enter", enter.toString(), "packetName", currentTopProductId, "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
            }

            R.id.ll_btn_bottom -> {
                selectBottomPlan()
                selectBottomSubs = true
                onHide()
                EventReporter.logEvent("inapp_billing", "click", "year", "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
                refreshProductIds()
                EventReporter.logEvent("iab_gp_show", "click", BillingManager.getStyle().toString(), "enter", enter.toString(), "packetName", currentDynamicProductId, "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
            }

            // The checkboxes only forward to their row's click, so row and checkbox clicks share
            // one code path.
            R.id.cb_month -> llTop?.performClick()
            R.id.cb_year -> llBottom?.performClick()
            R.id.ll_buy -> {
                // The bottom plan buys currentDynamicProductId rather than currentBottomProductId,
                // and the top plan buys currentTopProductId.
                val sku = if (selectBottomSubs) {
                    currentDynamicProductId
                } else {
                    currentTopProductId
                }
                billPresenter?.purchaseSku(sku, enter.toString())
            }

            R.id.iv_close -> randomlyShowPresenter()
            else -> {}
        }
    }

    /**
     * selectBottomPlan and selectTopPlan are mirror images. Each checks one box, gives the chosen
     * row the checked colours and selected background, shows only the chosen row's description,
     * and keeps text sizes at 14 and 10 sp in both rows.
     */
    private fun selectBottomPlan() {
        yearCheckBox?.isChecked = true
        monthCheckBox?.isChecked = false
        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleBottom?.setTextSize(14F)
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despBottom?.setTextSize(10F)
        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleTop?.setTextSize(14F)
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despTop?.setTextSize(10F)
        despTop?.visibility = GONE
        despBottom?.visibility = VISIBLE
        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
    }

    private fun selectTopPlan() {
        monthCheckBox?.isChecked = true
        yearCheckBox?.isChecked = false
        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleTop?.setTextSize(14F)
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despTop?.setTextSize(10F)
        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleBottom?.setTextSize(14F)
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despBottom?.setTextSize(10F)
        despTop?.visibility = VISIBLE
        despBottom?.visibility = GONE
        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
    }

    /**
     * Runs onHide first so the selection and label are set before prices arrive. Each "subs" item
     * is routed to the bottom or top row by the showMonth rule, and later items routed to the same
     * row overwrite earlier ones. A null list changes only what onHide already set.
     */
    override fun setProductPrice(details: List<com.android.billing.compat.bean.SkuDetailsItem>?) {
        val isPurchased = isBillingAvailable()
        onHide()
        refreshProductIds()
        details?.let {
            for (item in it) {
                if (!"subs".equals(item.type)) {
                    continue
                }
                // The presenter's child SKU id decides the row; when the presenter is null or
                // returns no child id, the item's own id is used.
                val productId = billPresenter?.getChildSkuId(item.productId) ?: item.productId
                // showMonth: this item fills the bottom plan, otherwise the top plan
                var showMonth = false
                var rawTitle = R.string.premium_b_btn_title
                var tipId = R.string.premium_new_free_year_price_tip
                // Routing with isPurchased false: a month item fills the top row with the month
                // title, and a year or any other id fills the bottom row. With true the roles
                // swap, and the year title is used on the top row.
                when (productId) {
                    "com.billing.month" -> {
                        showMonth = isPurchased
                        if (!isPurchased) {
                            rawTitle = R.string.vip_month_tip
                        }
                        tipId = R.string.premium_new_free_tip
                    }
                    "com.billing.year" -> {
                        showMonth = !isPurchased
                        if (isPurchased) {
                            rawTitle = R.string.premium_new_buy_year
                        }
                        tipId = R.string.premium_new_free_year_price_tip
                    }
                    else -> {
                        showMonth = !isPurchased
                        if (isPurchased) {
                            rawTitle = R.string.premium_new_buy_year
                        }
                        tipId = R.string.premium_new_free_year_price_tip
                    }
                }
                if (showMonth) {
                    if (billPresenter?.getProductId() != null) {
                        // A dynamic product id takes precedence: its details replace the item's.
                        // If no details are found for currentDynamicProductId, the item is skipped
                        // entirely.
                        val dynamicItem = billPresenter?.findSkuDetails(currentDynamicProductId) ?: continue
                        currentBottomProductId = dynamicItem.productId
                        val cycle = billPresenter?.let { presenter ->
                            presenter.getSkuPrice(dynamicItem.priceType)
                                ?: dynamicItem.priceType
                        } ?: dynamicItem.priceType

                        setDespBottomRes(tipId, dynamicItem.singlePrice)
                        PriceFormatter.formatPrice(dynamicItem.price, dynamicItem.periodDays, dynamicItem.price_amount_micros, dynamicItem.price_currency_code, 2)
                        continue
                    }
                    val localSkuId = BillingManager.getSkuName(item.productId)
                    currentBottomProductId = localSkuId
                    // The price comes from the list entry whose id equals the mapped SKU name,
                    // falling back to the item itself.
                    val priceItem = it.firstOrNull { skuItem -> skuItem.productId == localSkuId } ?: item
                    val cycle = billPresenter?.let { presenter ->
                        presenter.getSkuPrice(priceItem.priceType)
                            ?: priceItem.priceType
                    } ?: priceItem.priceType
                    val priceText = priceItem.singlePrice

                    PriceFormatter.formatPrice(priceItem.price, priceItem.periodDays, priceItem.price_amount_micros, priceItem.price_currency_code, 2)
                    setDespBottomRes(tipId, item.price)
                    val cycleText = billPresenter?.getSkuPrice(priceItem.priceType, true) ?: (cycle + "ly")
                    // Remote config for the bottom row is keyed opposite to the top row: year when
                    // isPurchased is false, month when true. Its title and description override
                    // the texts only when they decode to non-empty strings.
                    val skuNameKey = if (!isPurchased) {
                        "com.billing.year"
                    } else {
                        "com.billing.month"
                    }
                    val skuConfig = BillingManager.getSkuConfig(skuNameKey)

                    if (skuConfig != null) {
                        val title = BillingManager.decodeText(skuConfig.title)
                        if (title != null && title.length > 0) {
                            setTitleBottomFormatted(title, priceText)
                        }
                        val desp = BillingManager.decodeText(skuConfig.desc)
                        if (desp != null && desp.length > 0) {
                            setDespBottomFormatted(desp, priceText)
                        }
                        BillingManager.getStrategyButton().length
                        // A non-empty replaceSku from config becomes the bottom product id in
                        // place of the mapped name.
                        if (skuConfig.replaceSku.isNotEmpty()) {
                            currentBottomProductId = skuConfig.replaceSku
                        }
                    }
                    continue
                }
                val localSkuId2 = BillingManager.getSkuName(item.productId)
                currentTopProductId = localSkuId2
                var priceItem2 = it.firstOrNull { skuItem -> skuItem.productId == localSkuId2 }
                // The top row shows the matched entry's price when one exists, otherwise the
                // item's, formatted with a period of 1 before being put into the title and
                // description.
                var priceText = if (priceItem2 != null) priceItem2.price else item.price
                var priceText2 = PriceFormatter.formatPrice(priceText, 1, item.price_amount_micros, item.price_currency_code, 2)
                PriceFormatter.formatPrice(priceText2, 12, item.price_amount_micros, item.price_currency_code, 2)
                setTitleTopRes(rawTitle, priceText2)
                setDespTopRes(tipId, priceText2)
                // The top-row config is keyed year when isPurchased is true and month when false.
                // Its title, description and replaceSku override the values just set, under the
                // same non-empty checks as the bottom row.
                val topSkuKey = if (isPurchased) {
                    "com.billing.year"
                } else {
                    "com.billing.month"
                }
                val topSkuConfig = BillingManager.getSkuConfig(topSkuKey)

                if (topSkuConfig != null) {
                    var title = BillingManager.decodeText(topSkuConfig.title)
                    if (title != null && title!!.isNotEmpty()) {
                        setTitleTopFormatted(title, priceText2)
                    }
                    var desp = BillingManager.decodeText(topSkuConfig.desc)
                    if (desp != null && desp!!.isNotEmpty()) {
                        setDespTopFormatted(desp, priceText2)
                    }
                    if (topSkuConfig.replaceSku.isNotEmpty()) {
                        currentTopProductId = topSkuConfig.replaceSku
                    }
                }
            }
        }
    }

    /**
     * Sets the buy button label, and does nothing before onResume has bound the button. If
     * formatting with args throws, the label is set to the empty string rather than the error
     * propagating.
     */
    override fun onTrack(textId: Int, vararg args: Any?) {
        buyButton ?: return
        val text = if (args.isNotEmpty()) {
            try {
                context.getString(textId, *args)
            } catch (e: Exception) {
                ""
            }
        } else context.getString(textId)
        buyButton?.text = text
    }
}

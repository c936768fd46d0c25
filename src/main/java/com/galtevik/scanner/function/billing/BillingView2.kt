/*
 * Shows two subscription offers, a top row and a bottom row, with a banner image, a swinging arrow
 * and a close button, and turns row clicks into purchases through billPresenter. onFinishInflate
 * runs the setup in a fixed order: onResume binds the views, starts the arrow and lays out the
 * banner through onDestroy; onShow then wires clicks to those bound views; onPurchaseSuccess
 * compacts short screens. When the presenter attaches, onPresenterAttached sets the titles by
 * billing availability, and onHide then overrides them from preference flags. setProductPrice
 * later fills in the prices and records the top and bottom product ids used for purchases.
 */
package com.galtevik.scanner.function.billing

import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.util.PriceFormatter
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.function.download.DownloadHelper
import com.galtevik.scanner.ui.widget.MediaView
import com.calsario.EventReporter

/**
 * Other Style View
 */
class BillingView2 : BillingBaseLayout, View.OnClickListener {

    /**
     * Bound in initMediaLayout; while it is null, refreshBannerImage returns without doing
     * anything.
     */
    private var mediaView: MediaView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * onShow must follow onResume, because it only attaches click listeners to views that onResume
     * has found and skips any that are still null.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        onResume()
        onShow()
        onPurchaseSuccess()

        setupPrivacyText()
    }

    private fun initMediaLayout() {
        mediaView = findViewById(R.id.mediaView)
        // Only screens taller than 680 dp get the height from billing_banner_height_adapter;
        // shorter ones keep the layout's own params.
        if (ScreenUtils.getScreenHeightDp() > 680) {
            val height = DimenUtils.getDimension(R.dimen.billing_banner_height_adapter).toInt()
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            mediaView?.layoutParams = params
        }
        refreshBannerImage()
    }

    /**
     * A downloaded banner wins over the bundled one. It is used only when currentBannerImageUrl is
     * set, DownloadHelper reports an existing file and BitmapFactory decodes it (decodeFile
     * returns null on failure). Otherwise style 1 falls back to premium_banner and any other style
     * to premium_banner_other.
     */
    private fun refreshBannerImage() {
        val imageView = mediaView ?: return
        val style = BillingManager.getStyle()
        val defaultRes = when (style) {
            1 -> R.drawable.premium_banner
            else -> R.drawable.premium_banner_other
        }
        var remoteBmp: Bitmap? = null
        val remoteUrl = currentBannerImageUrl
        if (remoteUrl != null) {
            val download = DownloadHelper.downloadUrl(remoteUrl, null)
            if (download != null && download.exists) {
                remoteBmp = BitmapFactory.decodeFile(download.filePath)
            }
        }
        if (remoteBmp != null) {
            imageView.setDefaultImage(remoteBmp)
        } else {
            imageView.setDefaultImage(defaultRes)
        }
    }

    /**
     * Both title branches fill in BillingManager.getMaskedPrice(). onHide runs last so that the
     * titles driven by preferences replace these where they apply.
     */
    override fun onPresenterAttached() {
        if (null != mBottomTip) mBottomTip!!.text = context.getString(R.string.prize_wheel_winning_dialog_bottom_info)
        if (!isBillingAvailable()) {
            titleTop?.text = context.getString(R.string.gp_top_title2)
            despTop?.text = context.getString(R.string.gp_top_desp2, BillingManager.getMaskedPrice())
        } else {
            titleTop?.text = context.getString(R.string.gp_top_title)
            despTop?.text = context.getString(R.string.gp_top_desp, BillingManager.getMaskedPrice())
        }
        onHide()
    }

    /**
     * Binds every view field that the other setup methods and onClick use, so it has to run before
     * them. It also sets the bottom title, which onHide may later replace.
     */
    public override fun onResume() {
        llTop = findViewById(R.id.ll_other_top)
        llBottom = findViewById(R.id.ll_other_bottom)
        mArrow = findViewById(R.id.iv_arrow)
        mBottomTip = findViewById(R.id.tv_bottom_tip)
        titleTop = findViewById(R.id.tv_top_title)
        titleBottom = findViewById(R.id.tv_bottom_title)
        despTop = findViewById(R.id.tv_top_desp)
        despBottom = findViewById(R.id.tv_bottom_desp)
        titleBottom?.text = context.getString(R.string.gp_bottom_title)
        mClose = findViewById(R.id.iv_close)
        // show the bottom separator on tall 1080px-wide screens
        if (ScreenUtils.getScreenWidth() == 1080 && ScreenUtils.getScreenHeight() > 1920) {
            val bottomSeparate = findViewById<View>(R.id.bottom_separate)
            bottomSeparate?.visibility = View.VISIBLE
        }
        // The animation needs mArrow, which is bound above; onDestroy then sets up the media view
        // and the banner.
        startArrowAnimation()
        onDestroy()
        updateCloseAlpha()
    }

    public override fun onPurchaseSuccess() {
        // Below a height of 600 dp, the v_space1 spacer is removed and the privacy row's top
        // margin shrinks to 6 dp.
        if (ScreenUtils.getScreenHeightDp() < 600) {
            val vSpace = findViewById<View>(R.id.v_space1)
            vSpace.visibility = View.GONE
            val llBottomPrivacy = findViewById<LinearLayout>(R.id.ll_bottom_privacy)
            if (llBottomPrivacy.layoutParams != null) {
                (llBottomPrivacy.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                        ScreenUtils.dp2px(6f)
            }
        }
    }

    public override fun onDestroy() {
        initMediaLayout()
    }

    private fun startArrowAnimation() {
        // The keyframes move the arrow 15 px right, back, 15 px left and back, over 800 ms at
        // constant speed.
        val animator = ObjectAnimator.ofFloat(mArrow, "translationX", 0f, 15f, 0f, -15f, 0f)
        animator.duration = 800
        animator.interpolator = LinearInterpolator()
        animator.start()
        animator.repeatCount = ObjectAnimator.INFINITE
    }

    public override fun onShow() {
        if (null != llTop) llTop!!.setOnClickListener(this)
        if (null != llBottom) llBottom!!.setOnClickListener(this)
        if (null != mClose) mClose!!.setOnClickListener(this)
    }

    /**
     * Picks the row titles from three exclusive cases. isPsyFlag hides the top row and shows renew
     * at the bottom. An unupgraded isPsmFlag shows upgrade on top and renew at the bottom when
     * billing is available, and the reverse otherwise. Failing both, style two hides the top row
     * and shows upgrade at the bottom; in any other case the titles stay unchanged.
     */
    public override fun onHide() {
        val isUsMonth = isBillingAvailable()
        if (ScannerPrefs.isPsyFlag) {
            setTopLinerlayoutVisiable(View.GONE)
            setTitleBottomRes(R.string.premium_start_renew)
        } else if (ScannerPrefs.isPsmFlag && !ScannerPrefs.isPsmUpgraded) {
            if (isUsMonth) {
                setTitleTopRes(R.string.premium_start_upgrade)
                setTitleBottomRes(R.string.premium_start_renew)
            } else {
                setTitleTopRes(R.string.premium_start_renew)
                setTitleBottomRes(R.string.premium_start_upgrade)
            }
        } else {
            if (isStyleTwo()) {
                setTopLinerlayoutVisiable(View.GONE)
                setTitleBottomRes(R.string.premium_start_upgrade)
            }
        }
    }

    /**
     * The top row first fills default ids and maps currentTopProductId through getSkuName; the
     * bottom row refreshes ids and buys currentDynamicProductId. Each row logs the click and
     * iab_gp_show before calling purchaseSku, and that call is skipped when billPresenter is null.
     */
    public override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_other_top -> {
                fillDefaultProductIds()
                currentTopProductId = BillingManager.getSkuName(currentTopProductId)
                EventReporter.logEvent("inapp_billing", "click", "top",
                        "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
                EventReporter.logEvent("iab_gp_show", "click", BillingManager.getStyle().toString(),
                        "enter", enter.toString(), "packetName", currentTopProductId,
                        "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
                billPresenter?.purchaseSku(currentTopProductId, enter.toString())
            }
            R.id.ll_other_bottom -> {
                refreshProductIds()
                EventReporter.logEvent("inapp_billing", "click", "bottom",
                        "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
                EventReporter.logEvent("iab_gp_show", "click", BillingManager.getStyle().toString(),
                        "enter", enter.toString(), "packetName", currentDynamicProductId,
                        "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
                billPresenter?.purchaseSku(currentDynamicProductId, enter.toString())
            }
            R.id.iv_close -> randomlyShowPresenter()
        }
    }

    /**
     * Runs onHide and refreshProductIds first, then handles only items of type subs, sending each
     * to the top or bottom slot. A resolved yearly id uses gp_top_desp and 12 months, and goes to
     * the bottom when billing is unavailable. com.billing.month uses gp_top_desp2 and 1 month, and
     * goes to the bottom when billing is available. So with billing available, the month SKU fills
     * the bottom and a yearly one fills the top.
     */
    override fun setProductPrice(skuDetails: List<SkuDetailsItem>?) {
        val isUsMonth = isBillingAvailable()
        onHide()
        refreshProductIds()
        skuDetails?.forEach { item ->
            if (item.type == "subs") {
                // Falls back to the item's own id when there is no presenter or no child id.
                val id: String? = billPresenter?.getChildSkuId(item.productId) ?: item.productId
                var titleRes = R.string.gp_top_desp
                // number of months the top price is formatted for
                var months = 12
                var isBottom = !isUsMonth
                if (id == "com.billing.month") {
                    titleRes = R.string.gp_top_desp2
                    months = 1
                    isBottom = isUsMonth
                }
                if (isBottom) {
                    // With an account id, the bottom shows the details found for
                    // currentDynamicProductId, if any. return@forEach then moves on to the next
                    // item without consulting the SKU config.
                    if (billPresenter?.getProductId() != null) {
                        val bottom = billPresenter?.findSkuDetails(currentDynamicProductId)
                        bottom?.let {
                            currentBottomProductId = it.productId
                            val priceFormatter = billPresenter?.getSkuPrice(it.priceType) ?: it.priceType
                            setDespBottomRes(R.string.gp_bottom_desp, it.singlePrice)
                        }
                        return@forEach
                    } else {
                        // Without an account id, the mapped SKU name is looked up in the same
                        // list, falling back to the item itself, and its singlePrice fills the
                        // bottom description.
                        val bottomId = BillingManager.getSkuName(item.productId)
                        currentBottomProductId = bottomId
                        val bottom = skuDetails.firstOrNull { it.productId == bottomId } ?: item
                        val priceFormatter = billPresenter?.getSkuPrice(bottom.priceType) ?: bottom.priceType
                        val singlePrice = bottom.singlePrice
                        setDespBottomRes(R.string.gp_bottom_desp, singlePrice)

                        // The bottom takes the yearly config when billing is unavailable and the
                        // monthly one otherwise. A non-empty decoded title or desc is formatted
                        // with singlePrice, and a non-empty replaceSku replaces the bottom product
                        // id.
                        val sc = if (!isUsMonth) {
                            BillingManager.getSkuConfig("com.billing.year")
                        } else {
                            BillingManager.getSkuConfig("com.billing.month")
                        }
                        if (sc != null) {
                            val title = BillingManager.decodeText(sc.title)
                            if (!title.isNullOrEmpty()) {
                                setTitleBottomFormatted(title, singlePrice)
                            }
                            val desc = BillingManager.decodeText(sc.desc)
                            if (!desc.isNullOrEmpty()) {
                                setDespBottomFormatted(desc, singlePrice)
                            }
                            val length = BillingManager.getStrategyButton().length
                            if (sc.replaceSku.isNotEmpty()) {
                                currentBottomProductId = sc.replaceSku
                            }
                        }
                    }
                } else {
                    val topId = BillingManager.getSkuName(item.productId)
                    currentTopProductId = topId
                    val newTop = skuDetails.firstOrNull { it.productId == topId }
                    // The price text comes from the mapped SKU when it is in the list, but the
                    // micros and the currency code always come from the item itself. months is 12
                    // or 1, as set above.
                    val top = if (newTop != null) newTop.price else item.price
                    val formattedTop = PriceFormatter.formatPrice(top, months, item.price_amount_micros,
                            item.price_currency_code, 2)
                    setDespTopRes(titleRes, formattedTop)

                    val sc = if (isUsMonth) {
                        // isBillingAvailable: top uses the yearly config
                        BillingManager.getSkuConfig("com.billing.year")
                    } else {
                        BillingManager.getSkuConfig("com.billing.month")
                    }
                    // Mirrors the bottom slot: the decoded title and desc are formatted with the
                    // top price text, and a non-empty replaceSku overrides currentTopProductId.
                    if (sc != null) {
                        val title = BillingManager.decodeText(sc.title)
                        if (!title.isNullOrEmpty()) {
                            setTitleTopFormatted(title, formattedTop)
                        }
                        val desc = BillingManager.decodeText(sc.desc)
                        if (!desc.isNullOrEmpty()) {
                            setDespTopFormatted(desc, formattedTop)
                        }
                        if (sc.replaceSku.isNotEmpty()) {
                            currentTopProductId = sc.replaceSku
                        }
                    }
                }
            }
        }
    }


}

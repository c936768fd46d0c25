/*
 * Builds a premium purchase screen with two plan cards, an auto-scrolling banner row, animated
 * arrow and light sweep, and a buy button, then fills the cards with subscription prices.
 * onFinishInflate drives setup: onResume binds every view and starts the animations, onShow wires
 * the clicks, and onPurchaseSuccess adjusts the layout on short screens. Which card holds the
 * yearly or monthly plan depends on isBillingAvailable(): when true the top card is yearly,
 * otherwise the bottom one is. onHide picks the preselected card and button text from ScannerPrefs
 * flags. setProductPrice rewrites card texts and product ids from SKU details, and the buy tap
 * purchases whichever id selectBottomSubs points to.
 */
package com.galtevik.scanner.function.billing

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.util.PriceFormatter
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.adapter.BannerAdapter
import com.calsario.EventReporter
import kotlin.math.roundToInt

class BillingView4 : BillingBaseLayout, View.OnClickListener {

  private var bannerList: RecyclerView? = null
  private var bannerAdapter: BannerAdapter? = null
  /**
   * Drives the endless banner scroll; onResume starts it and onDetachedFromWindow drains it.
   */
  private val scrollHandler: AutoScrollHandler = AutoScrollHandler()
  private var yearCheck: CheckBox? = null
  private var monthCheck: CheckBox? = null
  private var buyButton: TextView? = null
  private var freeTip: TextView? = null
  private var buyContainer: ViewGroup? = null
  private var demoAnimator: ObjectAnimator? = null
  private var light: ImageView? = null
  private var topSaveTip: ImageView? = null
  private var bottomSaveTip: ImageView? = null
  private var topPercent: TextView? = null
  private var topSave: TextView? = null
  private var bottomPercent: TextView? = null
  private var bottomSave: TextView? = null
  /**
   * Whole-number percent the yearly plan saves over the monthly plan; it stays 0 until
   * setProductPrice has seen both plans, and it is shown on whichever card holds the yearly plan.
   */
  private var discountPercent: Int = 0
  /**
   * Per-day cost of the yearly plan in price micros: the price divided by its period days, or by
   * 365 when that is 0. Only setProductPrice writes it.
   */
  private var yearPrice: Double = 0.toDouble()
  /**
   * Per-day cost of the monthly plan in micros, divided by 30 when the SKU reports no period days.
   */
  private var monthPrice: Double = 0.toDouble()
  /**
   * Whether the SKU handled most recently in setProductPrice is the monthly one; later steps of
   * the same loop pass read it to choose per-month or single price text.
   */
  private var monthly: Boolean = true

  /**
   * Captions handed to BannerAdapter together with bannerImages; both lists hold five entries.
   */
  private val description = arrayListOf(
      DimenUtils.getString(R.string.premium_new_qr_codes),
      DimenUtils.getString(R.string.premium_new_barcodes),
      DimenUtils.getString(R.string.premium_new_qr_generator),
      DimenUtils.getString(R.string.premium_new_no_ads),
      DimenUtils.getString(R.string.premium_new_unlimited_scans))

  private val bannerImages = arrayListOf(
      R.drawable.premium_small_banner_01,
      R.drawable.premium_small_banner_02,
      R.drawable.premium_small_banner_03,
      R.drawable.premium_small_banner_04,
      R.drawable.premium_small_banner_05)

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr)

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
      context, attrs, defStyleAttr, defStyleRes)

  /**
   * onResume must run first: it looks up every view that onShow, onPurchaseSuccess and later calls
   * use, so reordering would leave those calls working on null fields.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    onResume()
    onShow()
    onPurchaseSuccess()
    setupPrivacyText()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Passing null removes every pending message, which ends the AutoScrollHandler loop; without
    // it the handler would keep posting scrolls after the view is gone.
    scrollHandler.removeCallbacksAndMessages(null)
  }

  /**
   * Unavailable billing: the top card shows one month, and the bottom shows one year with
   * per-month text and save badges. Available billing: the top card shows one year with per-month
   * text, the bottom shows one month, and all save badges are hidden. onHide then picks the
   * selected card.
   */
  override fun onPresenterAttached() {
    if (!isBillingAvailable()) {
      titleTop?.text = context?.getString(R.string.premium_new_one_month,
          BillingManager.getMaskedPrice())
      despTop?.visibility = View.GONE
      topSaveTip?.visibility = View.GONE
      bottomSaveTip?.visibility = View.VISIBLE
      despBottom?.visibility = View.VISIBLE
      titleBottom?.text = context?.getString(R.string.premium_new_one_year,
          BillingManager.getMaskedPrice())
      despBottom?.text = context?.getString(R.string.premium_new_per_month,
          BillingManager.getMaskedPrice())
      topPercent?.visibility = View.GONE
      topSave?.visibility = View.GONE
      bottomPercent?.visibility = View.VISIBLE
      bottomSave?.visibility = View.VISIBLE
    } else {
      titleTop?.text = context?.getString(R.string.premium_new_one_year,
          BillingManager.getMaskedPrice())
      despTop?.text = context?.getString(R.string.premium_new_per_month,
          BillingManager.getMaskedPrice())
      despTop?.visibility = View.VISIBLE
      topSaveTip?.visibility = View.GONE
      bottomSaveTip?.visibility = View.GONE
      titleBottom?.text = context?.getString(R.string.premium_new_one_month,
          BillingManager.getMaskedPrice())
      despBottom?.visibility = View.GONE
      topPercent?.visibility = View.GONE
      topSave?.visibility = View.GONE
      bottomPercent?.visibility = View.GONE
      bottomSave?.visibility = View.GONE
    }
    onHide()
  }

  override fun onResume() {
    bannerList = findViewById(R.id.small_banner_rev)
    // Each banner item gets a right gap equal to the new_billing_scrollview_start dimension.
    bannerList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
      override fun getItemOffsets(outRect: Rect,
          view: View,
          parent: RecyclerView,
          state: RecyclerView.State) {
        outRect.right = resources.getDimensionPixelSize(
            R.dimen.new_billing_scrollview_start)
      }
    })
    val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    bannerList?.layoutManager = layoutManager
    bannerAdapter = BannerAdapter(context, R.layout.item_small_banner, bannerImages, description)
    bannerList?.adapter = bannerAdapter
    // These lookups must come before the calls below, because the arrow and light animations take
    // mArrow and light as their targets.
    llTop = findViewById(R.id.ll_btn_top)
    llBottom = findViewById(R.id.ll_btn_bottom)
    monthCheck = findViewById(R.id.cb_month)
    buyButton = findViewById(R.id.btn_continue_buy)
    freeTip = findViewById(R.id.btn_continue_buy_free_tip)
    buyContainer = findViewById(R.id.ll_buy)
    yearCheck = findViewById(R.id.cb_year)
    titleTop = findViewById(R.id.tv_top_title)
    titleBottom = findViewById(R.id.tv_bottom_title)
    despTop = findViewById(R.id.tv_top_desp)
    despBottom = findViewById(R.id.tv_bottom_desp)
    mArrow = findViewById(R.id.iv_arrow)
    mClose = findViewById(R.id.iv_close)
    light = findViewById(R.id.iv_light)
    topSaveTip = findViewById(R.id.iv_top_save_tip)
    bottomSaveTip = findViewById(R.id.iv_bottom_save_tip)
    topPercent = findViewById(R.id.tv_price_percent_top)
    topSave = findViewById(R.id.tv_price_percent_top_save)
    bottomPercent = findViewById(R.id.tv_price_percent_bottom)
    bottomSave = findViewById(R.id.tv_price_percent_bottom_save)
    // Default texts put the monthly plan on top and the yearly one on the bottom;
    // onPresenterAttached and setProductPrice overwrite them once the billing mode and prices are
    // known.
    titleTop?.text = context?.getString(R.string.premium_new_one_month,
        BillingManager.getMaskedPrice())
    titleBottom?.text = context?.getString(R.string.premium_new_one_year,
        BillingManager.getMaskedPrice())
    despBottom?.text = context?.getString(R.string.premium_new_per_month,
        BillingManager.getMaskedPrice())
    mBottomTip = findViewById(R.id.tv_bottom_tip)
    startArrowAnimation()
    // onDestroy is empty in this class, so this call has no effect here.
    onDestroy()
    startLightAnimation()
    updateCloseAlpha()
    // Starts the 16 ms scroll loop. Each call adds another message chain, so a second onResume
    // would scroll the row at double speed.
    scrollHandler.sendEmptyMessage(0)
  }

  private fun startLightAnimation() {
    // When light is null, no animator is built and demoAnimator stays null, so the start call
    // below does nothing.
    demoAnimator = light?.let { lightView ->
      val start = -146f
      // The sweep starts 146 px left of the view's laid-out position and ends three buy margins
      // short of the screen width; for example, on a 1080 px screen with a 20 px margin it ends at
      // 1020 px.
      val end = ScreenUtils.getScreenWidth() - DimenUtils.getDimen(
          R.dimen.billing_1_buy_margin) * 3f
      ObjectAnimator.ofFloat(lightView, "translationX", start, end).apply {
        duration = 3_000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
      }
    }
    demoAnimator?.start()
  }

  override fun onPurchaseSuccess() {
    // small screens: pull the privacy row up
    if (ScreenUtils.getScreenHeight() < 1800) {
      // Screens 1800 px tall or more keep the layout's margin. A null layoutParams leaves the
      // margin unchanged.
      val privacy = findViewById<LinearLayout>(R.id.ll_bottom_privacy)
      val lp = privacy.layoutParams as ViewGroup.MarginLayoutParams?
      lp?.topMargin = 0
    }
  }

  private fun startArrowAnimation() {
    // Moves the arrow 15 px right, back, 15 px left and back within 800 ms at constant speed,
    // repeating without end.
    val mArrowsy = ObjectAnimator.ofFloat(mArrow, "translationX", 0.0f, 15.0f,
        0.0f, -15.0f, 0.0f)
    mArrowsy.duration = 800
    mArrowsy.interpolator = LinearInterpolator()
    mArrowsy.start()
    mArrowsy.repeatCount = ValueAnimator.INFINITE
  }

  override fun onShow() {
    // All six targets route to onClick below, which forwards the checkboxes to their card rows.
    llTop?.setOnClickListener(this)
    llBottom?.setOnClickListener(this)
    monthCheck?.setOnClickListener(this)
    yearCheck?.setOnClickListener(this)
    mClose?.setOnClickListener(this)
    buyContainer?.setOnClickListener(this)
  }

  override fun onHide() {
    // At most one branch runs. The isPsyFlag and isStyleTwo paths hide one card and select the
    // yearly one, which is the top card when billing is available and the bottom card otherwise.
    // The psm path keeps both cards and only sets the button text. With none of the flags, nothing
    // changes.
    val available = isBillingAvailable()
    if (ScannerPrefs.isPsyFlag) {
      if (available) {
        setBottomLinerlayoutVisiable(View.GONE)
        selectTopPlan()
        selectBottomSubs = false
      } else {
        setTopLinerlayoutVisiable(View.GONE)
        selectBottomPlan()
        selectBottomSubs = true
      }
      onTrack(R.string.premium_start_renew)
    } else if (ScannerPrefs.isPsmFlag && !ScannerPrefs.isPsmUpgraded) {
      // Upgrade text shows when the selected card is the yearly one. For example, available
      // billing with the top card selected gives true, and available billing with the bottom card
      // selected gives false.
      val isUpgrade = if (selectBottomSubs) !available else available
      onTrack(if (isUpgrade) R.string.premium_start_upgrade else R.string.premium_start_renew)
    } else if (isStyleTwo()) {
      if (available) {
        setBottomLinerlayoutVisiable(View.GONE)
        selectTopPlan()
        selectBottomSubs = false
      } else {
        setTopLinerlayoutVisiable(View.GONE)
        selectBottomPlan()
        selectBottomSubs = true
      }
      onTrack(R.string.premium_start_upgrade)
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      // The month checkbox belongs to the top row and the year checkbox to the bottom row, so
      // tapping a box replays its row's click.
      R.id.cb_month -> llTop?.performClick()
      R.id.cb_year -> llBottom?.performClick()
      R.id.iv_close -> randomlyShowPresenter()
      // Product ids are refreshed before the second event, so that event reports the
      // currentDynamicProductId that a later buy tap will purchase.
      R.id.ll_btn_bottom -> {
        selectBottomPlan()
        selectBottomSubs = true
        onHide()
        EventReporter.logEvent("inapp_billing",
            "click", "year", "ageBannerStyle",
            ScannerPrefs.getSubscriptBannerStyle().toString())
        refreshProductIds()
        EventReporter.logEvent("iab_gp_show",
            "click", BillingManager.getStyle().toString(),
            "enter", enter.toString(), "packetName", currentDynamicProductId,
            "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
      }
      // The top card restores the default ids and then maps currentTopProductId through
      // getSkuName; that is the id ll_buy purchases while selectBottomSubs is false.
      R.id.ll_btn_top -> {
        selectTopPlan()
        selectBottomSubs = false
        onHide()
        fillDefaultProductIds()
        currentTopProductId = BillingManager.getSkuName(currentTopProductId)
        EventReporter.logEvent("iab_gp_show",
            "click", BillingManager.getStyle().toString(), "enter", enter.toString(),
            "packetName", currentTopProductId, "ageBannerStyle",
            ScannerPrefs.getSubscriptBannerStyle().toString())
      }
      R.id.ll_buy -> {
        // selectBottomSubs, set by the card clicks and onHide, decides which id goes to
        // purchaseSku; no purchase starts if billPresenter is null.
        val productId =
          if (selectBottomSubs) currentDynamicProductId
          else currentTopProductId
        billPresenter?.purchaseSku(productId, enter.toString())
      }
    }
  }

  /**
   * Save badges show here only when billing is unavailable, because the bottom card then holds the
   * yearly plan; the badge shows whatever discountPercent setProductPrice last computed.
   */
  private fun selectBottomPlan() {
    topSaveTip?.visibility = View.GONE
    topSave?.visibility = View.GONE
    topPercent?.visibility = View.GONE
    if (!isBillingAvailable()) {
      bottomSave?.visibility = View.VISIBLE
      bottomSaveTip?.visibility = View.VISIBLE
      bottomPercent?.visibility = View.VISIBLE
      bottomPercent?.text = discountPercent.toString() + "%"
    } else {
      bottomSave?.visibility = View.GONE
      bottomSaveTip?.visibility = View.GONE
      bottomPercent?.visibility = View.GONE
    }
    yearCheck?.isChecked = true
    monthCheck?.isChecked = false
    // The selected card's title is 16 sp and the other card's title 12 sp; descriptions stay 10 sp
    // in both states.
    titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.new_premium_check_title_gray))
    titleBottom?.textSize = 16f
    despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
    despBottom?.textSize = 10f
    titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
    titleTop?.textSize = 12f
    despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
    despTop?.textSize = 10f
    llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
    llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
  }

  /**
   * Mirrors selectBottomPlan for the top card: badges show only when billing is available, because
   * the top card is yearly then.
   */
  private fun selectTopPlan() {
    bottomPercent?.visibility = View.GONE
    bottomSave?.visibility = View.GONE
    bottomSaveTip?.visibility = View.GONE
    if (isBillingAvailable()) {
      topSaveTip?.visibility = View.VISIBLE
      topSave?.visibility = View.VISIBLE
      topPercent?.visibility = View.VISIBLE
      topPercent?.text = discountPercent.toString() + "%"
    } else {
      topSaveTip?.visibility = View.GONE
      topSave?.visibility = View.GONE
      topPercent?.visibility = View.GONE
    }
    monthCheck?.isChecked = true
    yearCheck?.isChecked = false
    titleTop?.setTextColor(ContextCompat.getColor(context, R.color.new_premium_check_title_gray))
    titleTop?.textSize = 16f
    despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
    despTop?.textSize = 10f
    titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
    titleBottom?.textSize = 12f
    despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
    despBottom?.textSize = 10f
    llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
    llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
  }

  override fun setProductPrice(
      skuDetailsList: List<SkuDetailsItem>?) {
    // available is read once so that card placement stays fixed for the whole pass, while the
    // checks inside the loop call isBillingAvailable() again.
    val available = isBillingAvailable()
    // onHide and refreshProductIds run first, so the selection and currentDynamicProductId are set
    // before the loop reads them.
    onHide()
    refreshProductIds()
    skuDetailsList?.let {
      // each subscription fills either the top or the bottom plan card
      for (skuDetails in it) {
        if (skuDetails.type == "subs") {
          // The child SKU id, when billPresenter returns one, decides whether the entry counts as
          // monthly; any id other than com.billing.month is treated as yearly.
          val productId =
            billPresenter?.getChildSkuId(skuDetails.productId) ?: skuDetails.productId
          var titleResId = R.string.premium_new_one_year
          var despResId = R.string.premium_new_per_month
          var isTop = !available
          var expirationMonth = 12
          if (productId == "com.billing.month") {
            monthly = true
            titleResId = R.string.premium_new_one_month
            despResId = R.string.vip_month_tip2
            // Per-day micros for the month; for example, 5,000,000 micros over 30 days is about
            // 166,667.
            monthPrice =
              if (skuDetails.periodDays != 0) (skuDetails.price_amount_micros / skuDetails.periodDays).toDouble()
              else (skuDetails.price_amount_micros / 30).toDouble()
            // With billing available, the monthly plan goes through the isTop branch, which fills
            // the bottom card, and the yearly plan fills the top card, matching
            // onPresenterAttached.
            isTop = available
            expirationMonth = 1
          } else {
            monthly = false
            yearPrice =
              if (skuDetails.periodDays != 0) (skuDetails.price_amount_micros / skuDetails.periodDays).toDouble()
              else (skuDetails.price_amount_micros / 365).toDouble()
            isTop = !available
            expirationMonth = 12
          }
          // When isTop is true, the branch writes the bottom card and currentBottomProductId; when
          // false, it writes the top card and currentTopProductId.
          if (isTop) {
            if (billPresenter?.getProductId() != null) {
              // With a presenter product id, the bottom card shows the SKU for
              // currentDynamicProductId rather than the entry being looped over; if that SKU is
              // not found, nothing is written.
              billPresenter?.findSkuDetails(currentDynamicProductId)
                  ?.let { sku ->
                    currentBottomProductId = sku.productId
                    val priceText = billPresenter?.getSkuPrice(sku.priceType)
                        ?: sku.priceType
                    val month = sku.singlePrice
                    // This local monthPrice, like the local yearPrice, is a formatted string that
                    // shadows the numeric fields; the fields are written only at the top of the
                    // loop.
                    val monthPrice = PriceFormatter.formatPrice(month,
                        12, sku.price_amount_micros,
                        sku.price_currency_code, 2)
                    setTitleBottomRes(titleResId, month)
                    // When the bottom card holds the yearly plan (billing unavailable), its
                    // description uses the price formatted over 12 periods; otherwise it uses the
                    // single price.
                    if (!isBillingAvailable() && !monthly) setDespBottomRes(despResId,
                        monthPrice)
                    else setDespBottomRes(despResId, month)
                    val yearPrice = PriceFormatter.formatPrice(sku.price, sku.periodDays,
                        sku.price_amount_micros, sku.price_currency_code, 2)
                  }
            } else {
              // getSkuName maps the listed id to the one to show; if that id is not in the list,
              // the current entry's own details are used.
              val sku = BillingManager.getSkuName(skuDetails.productId)
              currentBottomProductId = sku
              val replaceSkuDetailsItem = it.find { sku1 -> sku1.productId == sku } ?: skuDetails
              val priceText = billPresenter?.getSkuPrice(replaceSkuDetailsItem.priceType)
                  ?: replaceSkuDetailsItem.priceType
              val month = replaceSkuDetailsItem.singlePrice
              val monthPrice = PriceFormatter.formatPrice(month, 12,
                  replaceSkuDetailsItem.price_amount_micros,
                  replaceSkuDetailsItem.price_currency_code, 2)
              val yearPrice = PriceFormatter.formatPrice(replaceSkuDetailsItem.price,
                  replaceSkuDetailsItem.periodDays, replaceSkuDetailsItem.price_amount_micros,
                  replaceSkuDetailsItem.price_currency_code, 2)
              setTitleBottomRes(titleResId, month)
              if (!isBillingAvailable() && !monthly) setDespBottomRes(despResId, monthPrice)
              else setDespBottomRes(despResId, month)
              val growingPrice = billPresenter?.getSkuPrice(replaceSkuDetailsItem.priceType, true)
                  ?: priceText + "ly"
              // For the bottom card, remote config is the yearly one when billing is unavailable
              // and the monthly one otherwise, matching the plan the card holds. A non-empty
              // decoded title or description replaces the resource text, and a non-empty
              // replaceSku overrides the id bought for this card.
              val skuConfig = if (!available) BillingManager.getSkuConfig(
                  "com.billing.year") else {
                BillingManager.getSkuConfig("com.billing.month")
              }
              skuConfig?.let { config ->
                val title = BillingManager.decodeText(config.title)
                if (title?.isNotEmpty() == true) setTitleBottomFormatted(title, month)
                val desp = BillingManager.decodeText(config.desc)
                if (desp?.isNotEmpty() == true) {
                  if (!isBillingAvailable() && !monthly) setDespBottomFormatted(desp, monthPrice)
                  else setDespBottomFormatted(desp, month)
                }
                BillingManager.getStrategyButton().isNotEmpty()
                if (config.replaceSku.isNotEmpty()) currentBottomProductId = config.replaceSku
              }
            }
          } else {
            val sku = BillingManager.getSkuName(skuDetails.productId)
            currentTopProductId = sku
            val replaceSkuDetailsItem = it.find { sku1 -> sku1.productId == sku } ?: skuDetails
            val newPrice = replaceSkuDetailsItem.price
            // expirationMonth is 12 for the yearly plan and 1 for the monthly one; monthPrice
            // passes that count to formatPrice, while single passes 1.
            val monthPrice = PriceFormatter.formatPrice(newPrice, expirationMonth,
                replaceSkuDetailsItem.price_amount_micros,
                replaceSkuDetailsItem.price_currency_code, 2)
            val single = PriceFormatter.formatPrice(newPrice, 1,
                replaceSkuDetailsItem.price_amount_micros,
                replaceSkuDetailsItem.price_currency_code, 2)

            // When billing is available the top card is yearly and its title shows single;
            // otherwise the title shows monthPrice.
            if (isBillingAvailable() && !monthly) setTitleTopRes(titleResId, single)
            else setTitleTopRes(titleResId, monthPrice)
            setDespTopRes(despResId, monthPrice)

            // Config choice mirrors the bottom card: available billing means the top card holds
            // the yearly plan, so the yearly config applies.
            val skuConfig = if (available) BillingManager.getSkuConfig(
                "com.billing.year") else {
              BillingManager.getSkuConfig("com.billing.month")
            }
            skuConfig?.let { config ->
              val title = BillingManager.decodeText(config.title)
              if (title?.isNotEmpty() == true) {
                if (isBillingAvailable() && !monthly) setTitleTopFormatted(title,
                    single)
                else setTitleTopFormatted(title, monthPrice)
              }
              val desp = BillingManager.decodeText(config.desc)
              if (desp?.isNotEmpty() == true) setDespTopFormatted(desp, monthPrice)
              if (config.replaceSku.isNotEmpty()) {
                currentTopProductId = config.replaceSku
              }
            }
          }
        }
      }
    }
    // yearly saving against the monthly plan, in percent
    if (yearPrice != 0.0 && monthPrice != 0.0) discountPercent =
      (100.0 - yearPrice / monthPrice * 100.0).roundToInt()
    // Example: yearly 30,000,000 micros over 365 days is about 82,192 a day and monthly is about
    // 166,667, so the ratio is about 49.3 and the percent is 51. Both fields must be non-zero, or
    // the previous discountPercent stays. The text goes to the card holding the yearly plan.
    if (isBillingAvailable())
      topPercent?.text = discountPercent.toString() + "%"
    else
      bottomPercent?.text = discountPercent.toString() + "%"
  }

  override fun onTrack(messageResId: Int, vararg formatArgs: Any?) {
    // freeTip is hidden on every call. If formatting with the given arguments throws, the button
    // label is left empty instead.
    freeTip?.visibility = View.GONE
    buyButton?.let { button ->
      button.text =
        if (formatArgs.isNotEmpty()) try {
          context.getString(messageResId, *formatArgs)
        } catch (e: Exception) {
          ""
        }
        else context.getString(messageResId)
    }
  }

  /**
   * Empty; onResume still calls it.
   */
  override fun onDestroy() {
  }

  // keeps the banner list scrolling
  @SuppressLint("HandlerLeak")
  inner class AutoScrollHandler : Handler() {

    /**
     * Each message scrolls the banner row 3 px and queues the next one frame (16 ms) later, so
     * the row keeps moving for as long as the view lives. Only removeCallbacksAndMessages in
     * onDetachedFromWindow breaks the loop.
     */
    override fun handleMessage(msg: Message?) {
      super.handleMessage(msg)
      // A null bannerList skips the scroll, but the loop still reschedules itself.
      bannerList?.scrollBy(3, 0)
      sendEmptyMessageDelayed(0, 16L)
    }
  }
}

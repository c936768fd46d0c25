/*
 * A base RelativeLayout for billing screens: it holds optional references to title, description,
 * arrow, tip and close views, which it never looks up itself, and it offers do-nothing lifecycle
 * and purchase hooks for subclasses to override. Its main logic picks a product id.
 * fillDefaultProductIds fills empty ids based on the discount, then refreshProductIds chooses
 * currentDynamicProductId from the style flags and the presenter's preferred id. trackShowEvent
 * and onPurchaseClick both refresh that id first and then log it, and onPurchaseClick also passes
 * it to the presenter. setBillingPresenter must run first, or every presenter call is skipped by
 * its safe call.
 */
package com.galtevik.scanner.function.billing

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.PackageUtils
import com.android.billing.compat.bean.SkuDetailsItem
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.calsario.EventReporter
import java.util.Random

open class BillingBaseLayout : RelativeLayout {
    companion object {
        /**
         * Inflates with the application context rather than this view's context, and casts
         * whatever view inflate returns, so that view must be a BillingBaseLayout or a subclass,
         * or the cast throws ClassCastException.
         */
        fun inflate2(layoutRes: Int, viewGroup: ViewGroup?) =
                LayoutInflater.from(AppContext.getAppContext()).inflate((layoutRes), viewGroup) as BillingBaseLayout
    }

    /**
     * Stays null until setBillingPresenter runs, and every presenter call in this class goes
     * through a safe call, so show, purchase and preferred-id lookups do nothing while it is null.
     */
    open var billPresenter: BillingPresenter?= null
    open var currentBannerImageUrl: String ?= null
    open var currentBannerVideoUrl: String ?= null

    /**
     * None of these view fields is assigned in this class, so the setters below only take effect
     * once a subclass has filled them.
     */
    var llTop: LinearLayout?= null
    var llBottom: LinearLayout?= null
    var titleTop: TextView?= null
    var despTop: TextView?= null
    var titleBottom: TextView?= null
    var despBottom: TextView?= null
    var mArrow: ImageView?= null
    var mBottomTip: TextView?= null
    var mClose: View?= null
    /**
     * Logged through toString(), so a null entry point reaches the events as the text "null".
     */
    var enter: String? = null

    /**
     * An empty string means unset here, and fillDefaultProductIds replaces it with a default
     * before any id is resolved.
     */
    var currentTopProductId = ""
    var currentBottomProductId = ""
    var currentDynamicProductId = ""
    var selectBottomSubs = true

    private var tvCheckPrivacy: TextView? = null
    private var tvPrivacyPre: TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * A discount of exactly 0 counts as available, and this choice decides which of the year and
     * month ids becomes the default for top, bottom and dynamic.
     */
    fun isBillingAvailable() = BillingManager.getDiscount() == 0

    open fun isStyleOne() = ScannerPrefs.isPsyFlag || (ScannerPrefs.isPsmFlag && !ScannerPrefs.isFlagA())

    open fun isStyleTwo() = !ScannerPrefs.isCasEnabled() && ScannerPrefs.isPsmFlag && ScannerPrefs.isFlagA()

    open fun updateCloseAlpha() {
        // The strategy interval is read as a percentage, so an interval of 50 gives alpha 0.5.
        mClose?.alpha = (BillingManager.getStrategyInterval() / 100.0f);
    }

    open fun setBillingPresenter(presenter: BillingPresenter) {
        // The presenter is stored before the hook runs, so onPresenterAttached overrides can
        // already use billPresenter.
        billPresenter = presenter
        onPresenterAttached()
    }

    open fun onShow() {

    }

    open fun onHide() {

    }

    open fun onPause() {

    }

    open fun onResume() {

    }

    open fun onTrack(trackId: Int, vararg args: Any?) {
    }

    open fun getView(): View? {
        return this
    }

    open fun onPresenterAttached() {

    }

    open fun onDestroy() {

    }

    open fun setProductPrice(data: List<SkuDetailsItem>?) {
    }

    open fun onPurchaseSuccess() {

    }

    open fun onPurchaseFailed() {

    }

    open fun trackShowEvent() {
        // The top id is mapped through getSkuName before refreshProductIds, so style branches that
        // start from the top id work on the mapped name; the logged packet name joins top and
        // dynamic ids with a dash.
        currentTopProductId = BillingManager.getSkuName(currentTopProductId)
        refreshProductIds()
        EventReporter.logEvent("iab_show",
                "style", BillingManager.getStyle().toString(),
                "enter", enter.toString(),
                "packetName", "$currentTopProductId-${currentDynamicProductId}",
                "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())
    }

    open fun setupPrivacyText() {
        tvCheckPrivacy = findViewById(R.id.tv_check_privacy)
        tvPrivacyPre = findViewById(R.id.tv_privacy_pre)

        val listener = OnClickListener {
            PackageUtils.openUri(context, "https://policy.example/privacy")
        }
        val configuration = resources.configuration
        // In right-to-left layouts the two string resources are swapped between the views, and the
        // click listener and paint flags move to tvPrivacyPre, so the clickable text is on the
        // other view.
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            tvPrivacyPre?.setText(R.string.privacy_message)
            tvCheckPrivacy?.setText(R.string.privacy_message_pre)
            tvPrivacyPre?.paint?.flags = 8 or 1
            tvPrivacyPre?.setOnClickListener(listener)
        } else {
            tvCheckPrivacy?.paint?.flags = 8 or 1
            tvCheckPrivacy?.setOnClickListener(listener)
        }
    }

    open fun setTextFormatted(textView: TextView?, text: String, vararg objs: Any?) {
        // With arguments, a failed String.format falls back to the raw text. With none, the text
        // is shown as it is, so a '%' in it is never read as a format specifier.
        textView?.text = if(objs.isNotEmpty()) {
            try {
                String.format(text, *objs)
            } catch (e: Exception) {
                text
            }
        } else text
    }

    open fun setTextRes(textView: TextView?, textRes: Int, vararg objs: Any?) {
        // Unlike setTextFormatted, a formatting failure here leaves the view with an empty string
        // rather than the raw resource text.
        textView?.text = if(objs.isNotEmpty()) {
            try {
                context.getString(textRes, *objs)
            } catch (e: Exception) {
                ""
            }
        } else context.getString(textRes)
    }

    fun setDespTopFormatted(text: String, vararg objs: Any?) {
        setTextFormatted(despTop, text, *objs)
    }

    fun setTitleTopFormatted(text: String, vararg objs: Any?) {
        setTextFormatted(titleTop, text, *objs)
    }

    fun setTitleBottomFormatted(text: String, vararg objs: Any?) {
        setTextFormatted(titleBottom, text, *objs)
    }

    fun setDespBottomFormatted(text: String, vararg objs: Any?) {
        setTextFormatted(despBottom, text, *objs)
    }

    fun setTopLinerlayoutVisiable(visibility: Int) {
        llTop?.visibility = visibility
    }

    fun setBottomLinerlayoutVisiable(visibility: Int) {
        llBottom?.visibility = visibility
    }

    fun setTitleTopRes(textRes: Int, vararg objs: Any?) {
        setTextRes(titleTop, textRes, *objs)
    }

    fun setDespTopRes(textRes: Int, vararg objs: Any?) {
        setTextRes(despTop, textRes, *objs)
    }

    fun setTitleBottomRes(textRes: Int, vararg objs: Any?) {
        setTextRes(titleBottom, textRes, *objs)
    }

    fun setDespBottomRes(textRes: Int, vararg objs: Any?) {
        setTextRes(despBottom, textRes, *objs)
    }

    fun randomlyShowPresenter() {
        val random = Random()
        // nextInt(10) + 1 ranges over 1 to 10, and only 3 to 10 pass the check, so show() is
        // called about 8 times in 10.
        val shouldShow = random.nextInt(10) + 1 > 2
        if (shouldShow) {
            billPresenter?.show()
        }
    }

    /**
     * update 更新产品id
     */
    open fun refreshProductIds() {
        // Defaults are filled first, so getSkuName below never gets an id that is still empty.
        fillDefaultProductIds()
        val isBillingAvailable = isBillingAvailable()

        var itemId: String?

        if (isStyleOne()) {
            // prefer the item id offered by the presenter
            itemId = billPresenter?.getPreferredItemId()
            // In the first style, a non-null preferred id from the presenter wins when the psy
            // flag is set. Otherwise the top id is used when a discount of 0 is reported, and the
            // bottom id when it is not.
            if (ScannerPrefs.isPsyFlag) {
                if (isBillingAvailable) {
                    itemId = itemId ?: BillingManager.getSkuName(currentTopProductId)
                } else {
                    itemId = itemId ?: BillingManager.getSkuName(currentBottomProductId)
                }
            } else {
                // Without the psy flag, the presenter's preferred id is kept only when billing is
                // available, and otherwise it is replaced by the bottom id.
                itemId = if (isBillingAvailable) {
                    itemId ?: BillingManager.getSkuName(currentBottomProductId)
                } else {
                    BillingManager.getSkuName(currentBottomProductId)
                }
            }
        } else if (isStyleTwo()) {
            if (isBillingAvailable) {
                itemId = BillingManager.getSkuName(currentTopProductId)
            } else {
                itemId = BillingManager.getSkuName(currentBottomProductId)
            }
        } else {
            // Neither style applies, so the current dynamic id is mapped again, whether it is a
            // default or one set earlier.
            itemId = BillingManager.getSkuName(currentDynamicProductId)
        }
        // The resolved id must be non-null here, because the !! throws NullPointerException if
        // neither the presenter nor getSkuName supplied one.
        currentDynamicProductId = itemId!!
    }

    open fun fillDefaultProductIds() {
        // Fill default item id depend on different strategy
        if (isBillingAvailable()) {
            if (currentTopProductId == "") {
                currentTopProductId = "com.billing.year"
            }
            if (currentBottomProductId == "") {
                currentBottomProductId = "com.billing.month"
            }
            if (currentDynamicProductId == "") {
                currentDynamicProductId = "com.billing.month"
            }
        } else {
            if (currentTopProductId == "") {
                currentTopProductId = "com.billing.month"
            }
            if (currentBottomProductId == "") {
                currentBottomProductId = "com.billing.year"
            }
            if (currentDynamicProductId == "") {
                currentDynamicProductId = "com.billing.year"
            }
        }
    }


    open fun onPurchaseClick() {

        // Refreshing first makes sure both events and the purchase use the same resolved
        // currentDynamicProductId.
        refreshProductIds()

        EventReporter.logEvent("iab_gp_show",
                "click", BillingManager.getStyle().toString(),
                "enter", enter.toString(),
                "packetName", currentDynamicProductId,
                "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())

        EventReporter.logEvent("iab_rt_btn",
                "click", BillingManager.getStyle().toString(),
                "enter", enter.toString(),
                "packetName", currentDynamicProductId,
                "ageBannerStyle", ScannerPrefs.getSubscriptBannerStyle().toString())

        // The retain-dialog flag is set before the purchase request, so it is set even when no
        // presenter is attached and nothing is bought.
        ScannerPrefs.setRetainDialogFinish(true)
        billPresenter?.purchaseSku(currentDynamicProductId, enter.toString())
    }
}

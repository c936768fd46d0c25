/*
 * Hosts the in-app purchase screen. onCreate reads the entrance and an optional follow-up activity
 * from the intent. It then shows the premium stub when ScannerPrefs.isPsyFlag and isCasEnabled
 * both hold, and the VIP stub otherwise; the VIP layout is built once in showVip and wired to a
 * BillingPresenterImpl that reports back through BillingView. The companion launchers write the
 * intent extras. The static banner URLs take effect only if set before the layout is built, and
 * the dismiss callback only if set before onDestroy. A successful purchase swaps the VIP view for
 * the premium view.
 */
package com.galtevik.scanner.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.dialog.RetainDialog
import com.galtevik.scanner.function.billing.BillingBaseLayout
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.function.billing.BillingPresenter
import com.galtevik.scanner.function.billing.BillingPresenterImpl
import com.galtevik.scanner.function.billing.BillingView
import com.galtevik.scanner.function.download.DownloadHelper
import com.galtevik.scanner.ui.widget.LoadingView
import com.calsario.EventReporter

class BillingActivity : NoBarBaseActivity(), View.OnClickListener, BillingView {

    /**
     * Read from the extra that startBillingWithResult writes and started by finish() once this
     * screen closes.
     */
    private var resultActivity: Class<out Activity>? = null
    private var loadingView: LoadingView? = null
    private lateinit var vipContainer: RelativeLayout
    private var vipStub: ViewStub? = null
    private var premiumStub: ViewStub? = null
    private var presenter: BillingPresenter? = null
    private var layout: BillingBaseLayout? = null
    private var entrance = ""
    private var intentEntrance = ""
    /**
     * Set in onDestroy so that a purchase result arriving afterwards leaves the views alone.
     */
    private var destroyed = false
    private var abTestFlag = false

    override fun onStart() {
        super.onStart()
        layout?.onPurchaseFailed()
    }

    override fun onStop() {
        super.onStop()
        layout?.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_billing)

        val intent = intent
        if (intent != null) {
            intentEntrance = intent.getStringExtra("Ie_fgdfgdsjkf") ?: ""
            @Suppress("UNCHECKED_CAST")
            resultActivity = intent.getSerializableExtra("IRAC_WEFDKKSDF") as? Class<out Activity>
        }
        // Inflated without a parent so that showVip can lay it over the purchase layout at full
        // screen size.
        loadingView = layoutInflater.inflate(R.layout.loading_billing_view, null, false) as? LoadingView
        entrance = this.intent.getStringExtra("Ie_fgdfgdsjkf") ?: ""
        if (ScannerPrefs.isPsyFlag && ScannerPrefs.isCasEnabled()) {
            showPremium(true)
        } else {
            showVip(true)
        }
    }

    private fun showPremium(show: Boolean) {
        // Each stub is inflated once; afterwards ViewStub.setVisibility is forwarded to the
        // inflated view, so keeping the stub reference is enough to show or hide it.
        if (premiumStub == null) {
            premiumStub = findViewById(R.id.viewstub_premium)
            premiumStub?.inflate()
            this.findViewById<View>(R.id.iv_close)?.setOnClickListener(this)
        }
        if (show) {
            premiumStub?.visibility = View.VISIBLE
        } else {
            premiumStub?.visibility = View.GONE
        }
    }

    private fun showVip(show: Boolean) {

        if (vipStub == null) {
            vipStub = findViewById(R.id.viewstub_vip)
            vipStub?.inflate()
            vipContainer = findViewById(R.id.rl_vip_container)
        }

        if (layout == null) {
            // Styles 1 to 4 each pick their own layout; any other value from BillingManager falls
            // back to style 4.
            val temp = when (BillingManager.getStyle()) {
                1 -> BillingBaseLayout.inflate2(R.layout.layout_style_billing_1, null)
                2 -> BillingBaseLayout.inflate2(R.layout.layout_style_billing_2, null)
                3 -> BillingBaseLayout.inflate2(R.layout.layout_style_billing_3, null)
                4 -> BillingBaseLayout.inflate2(R.layout.layout_style_billing_4, null)
                else -> BillingBaseLayout.inflate2(R.layout.layout_style_billing_4, null)
            }
            // If inflation returns null, no presenter is created and layout stays null, so the
            // next showVip call tries again.
            if (temp != null) {
                temp.currentBannerImageUrl = bannerImageUrl
                temp.currentBannerVideoUrl = bannerVideoUrl
                temp.fillDefaultProductIds()
                (temp.parent as? ViewGroup)?.removeAllViews()
                (loadingView?.parent as? ViewGroup)?.removeAllViews()
                // A view may have only one parent, so both views are detached from any earlier
                // parent before being added; the loading view is added last and therefore sits
                // above the purchase layout.
                vipContainer.addView(temp)
                vipContainer.addView(loadingView, ScreenUtils.screenWidth(), ScreenUtils.getScreenHeight())
                // This activity is registered with the presenter both through connect and
                // setCallback, and the layout receives the presenter so that its purchase actions
                // go through it.
                presenter = BillingPresenterImpl(this, temp, entrance, loadingView)
                presenter?.connect(this)
                presenter?.setCallback(this)
                presenter?.let {
                    temp.setBillingPresenter(it)
                }
            }

            layout = temp
        } else {
            // Later calls keep the existing layout and presenter and only refill the default
            // product ids.
            layout?.fillDefaultProductIds()
        }

        if (show) {
            // This extra is set by startBillingWithResult from its isFromSplash argument.
            if (intent?.getBooleanExtra("isfo_dkekfkd", false) == true) {
                BillingManager.logEvent("billing_splash_show",
                        "enter", entrance, "style", "${BillingManager.getStyle()}")
            }
            BillingManager.logEvent("billing_show_vip",
                    "entrance", entrance, "style", "${BillingManager.getStyle()}")
            vipStub?.visibility = View.VISIBLE
        } else {
            vipStub?.visibility = View.GONE
        }
        layout?.enter = entrance


        EventReporter.logEvent("inapp_billing_ui", "activity",
                "${BillingManager.getStyle()}-$abTestFlag", "ageBannerStyle", "${ScannerPrefs.getSubscriptBannerStyle()}")
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        // Teardown tracks the show event and releases the presenter before the static callback
        // hears onDismiss; the callback is not cleared here.
        layout?.trackShowEvent()
        presenter?.release()
        callback?.onDismiss()
        layout = null
    }

    override fun finish() {
        super.finish()
        // Every close path ends here, including the retain dialog's quit and the default back
        // handling, so the follow-up activity opens however the screen is left.
        resultActivity?.let {
            startActivity(Intent(this, it))
        }
    }

    override fun onBackPressed() {
        EventReporter.logEvent("inapp_billing_ui", "close_back",
                "${BillingManager.getStyle()}-$abTestFlag", "ageBannerStyle", "${ScannerPrefs.getSubscriptBannerStyle()}")
        if (shouldShowExitDialog().not())
            super.onBackPressed()
    }

    private fun shouldShowExitDialog(): Boolean {
        // The retain dialog shows at most once per calendar day and never after a purchase. The
        // time is stored before the dialog is shown, so a close at 09:00 opens the dialog and a
        // second close at 15:00 the same day finishes at once.
        if (BillingManager.hasPurchased()) return false
        val now = System.currentTimeMillis()
        if (!DateUtils.isSameDay(ScannerPrefs.getFgpsTime(), now)) {
            ScannerPrefs.setFgpsTime(now)
            showExitDialog()
            return true
        }
        return false
    }

    private fun showExitDialog() {
        val dialog = RetainDialog(this)
        dialog.setListener(object : RetainDialog.RetainDialogListener {
            override fun onTryForFree() {
                // Triggers the layout's purchase click handling without finishing this activity.
                this@BillingActivity.layout?.onPurchaseClick()
            }

            override fun onQuit() {
                this@BillingActivity.finish()
            }
        })
        dialog.show()
    }

    override fun onClose() {
        EventReporter.logEvent("inapp_billing_ui", "close",
                "${BillingManager.getStyle()}-$abTestFlag", "ageBannerStyle", "${ScannerPrefs.getSubscriptBannerStyle()}")
        if (shouldShowExitDialog().not()) {
            finish()
        }
    }

    override fun onPurchaseResult(success: Boolean, productSkuId: String?) {
        // Only a success on a live activity swaps the views; a failure leaves the VIP view as it
        // is.
        if (success && destroyed.not()) {
            showPremium(true)
            showVip(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                finish()
            }
        }
    }

    interface BillingCallback {
        fun onDismiss()
    }

    companion object {
        private var callback: BillingCallback? = null
        private var bannerImageUrl: String? = null
        private var bannerVideoUrl: String = ""
        private var defaultEnter = ""

        @JvmStatic
        fun startBilling(context: Context, entrance: String) {
            startBillingEnter(context, entrance)
        }

        fun startBillingEnter(context: Context, enter: String, callback: BillingCallback? = null) {
            // With isClneEnabled the entrance gets a prefix, so home becomes notify_home; the
            // intent and every event carry the prefixed value.
            val entrance = if (ScannerPrefs.isClneEnabled()) {
                "notify_$enter"
            } else {
                enter
            }

            val intent = Intent(context, BillingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra("Ie_fgdfgdsjkf", entrance)
            context.startActivity(intent)
            EventReporter.logEvent("inapp_billing_ui", "enter", entrance,
                    "ageBannerStyle", "${ScannerPrefs.getSubscriptBannerStyle()}")
            // Stored statically after the launch; a null argument clears any earlier callback.
            BillingActivity.callback = callback
            BillingManager.logEvent("billing_show", "enter", entrance)
        }

        fun startBillingWithResult(context: Context, entrance: String, resultActivityClass: Class<out Activity>, isFromSplash: Boolean) {
            // Prefixes the entrance as startBillingEnter does, but this launcher leaves the static
            // callback untouched and adds the follow-up activity and the splash flag.
            val entrance = if (ScannerPrefs.isClneEnabled()) {
                "notify_$entrance"
            } else {
                entrance
            }
            val intent = Intent(context, BillingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra("Ie_fgdfgdsjkf", entrance)
            intent.putExtra("IRAC_WEFDKKSDF", resultActivityClass)
            intent.putExtra("isfo_dkekfkd", isFromSplash)
            context.startActivity(intent)
            EventReporter.logEvent("inapp_billing_ui", "enter", entrance,
                    "ageBannerStyle", "${ScannerPrefs.getSubscriptBannerStyle()}")
            BillingManager.logEvent("billing_show", "enter", entrance)
        }

        fun setEntranceAndShow(entrance: String?) {
            // Sets the banner video URL from the argument, or to defaultEnter when the argument is
            // null or empty, and starts downloading it; only a layout built afterwards in showVip
            // reads it.
            bannerVideoUrl = if (entrance.isNullOrEmpty()) defaultEnter else entrance
            DownloadHelper.downloadUrl(bannerVideoUrl)
        }

        fun setBannerImage(entrance: String?) {
            // A null or empty argument clears the banner image and skips the download.
            bannerImageUrl = if (entrance.isNullOrEmpty()) null else entrance
            if (bannerImageUrl != null) {
                DownloadHelper.downloadUrl(bannerImageUrl!!)
            }
        }
    }
}

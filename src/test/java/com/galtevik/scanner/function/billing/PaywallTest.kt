/*
 * Opens BillingActivity as a locked feature would, with a style chosen through ScannerPrefs. The
 * tests cover the prices shown, a buy that never pays, a purchase whose signature the app refuses,
 * and the retain offer shown on leaving. setUp clears BillingClient, the BillingManager2 instance,
 * the known purchases and the stored record, so each test starts unpaid. The main looper is idled
 * after the buy click so billing replies arrive before the assertions.
 */
package com.galtevik.scanner.function.billing

import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.absbase.utils.Prefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.dialog.RetainDialog
import com.galtevik.scanner.ui.BillingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The paywall as a locked feature opens it, against the unpaid Play stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    @Before
    fun setUp() {
        BillingClient.reset()
        BillingManager2.setInstance(null)
        PurchaseRepository.updatePurchases(emptyList())
        Prefs.get().putString("cm_lbpsi_kdkefk", "")
    }

    @After
    fun tearDown() = BillingClient.reset()

    private fun openPaywall(style: Int): BillingActivity {
        ScannerPrefs.setFirstStyle(style)
        // The extra names the feature that opened the paywall, settings_continuous_scanning.
        val intent = Intent().putExtra("Ie_fgdfgdsjkf", "settings_continuous_scanning")
        return Robolectric.buildActivity(BillingActivity::class.java, intent).setup().get()
    }

    /**
     * Collects every TextView's text in tree order, one per line, hidden views included, so a
     * price in any view counts.
     */
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    private fun buy(activity: BillingActivity) {
        activity.findViewById<View>(R.id.ll_buy).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachStyleShowsThePricesPlayGives() {
        // year 19.99 (1.67 a month), month 2.99, from the stand-in's SKU details
        for ((style, yearly) in mapOf(1 to "$19.99", 2 to "$1.67", 3 to "$19.99", 4 to "$19.99")) {
            val shown = texts(openPaywall(style).window.decorView)
            assertTrue("style $style: $shown", shown.contains(yearly) && shown.contains("$2.99"))
            assertFalse(shown.contains("--"))
        }
    }

    @Test
    fun buyingWithoutPaymentLeavesPremiumLocked() {
        val activity = openPaywall(4)
        // No purchase is queued in BillingClient here, so the buy flow ends without one.
        buy(activity)
        assertFalse(BillingManager.hasPurchased())
        assertNull(activity.findViewById(R.id.tv_premium_title))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun purchaseThatPlayReportsIsRefusedUnderTheAppsOwnKey() {
        // signed by no key the app holds: its licence key stays in force
        val json = """{"productId":"com.billing.year","orderId":"GPA.7","purchaseToken":"tok","purchaseTime":5000}"""
        BillingClient.setNextPurchase(Purchase(json, Base64.encodeToString(ByteArray(128), Base64.NO_WRAP)))
        val activity = openPaywall(4)
        buy(activity)
        // refresh queries purchases again after the buy, so the refusal must also hold for a later
        // query.
        BillingManager2.getInstance()!!.refresh()
        assertFalse(BillingManager.hasPurchased())
        assertNull(activity.findViewById(R.id.tv_premium_title))
        // The record stays as empty as setUp left it, so nothing from the refused purchase was
        // stored.
        assertEquals("", Prefs.get().getString("cm_lbpsi_kdkefk", ""))
        assertTrue(ScannerPrefs.isNajEnabled)
    }

    @Test
    fun leavingShowsTheRetainOfferOnceADay() {
        // Set to 0 before the first open so the first back press shows the offer; the second open
        // below changes nothing, so it must not.
        ScannerPrefs.setFgpsTime(0L)
        val activity = openPaywall(4)
        activity.onBackPressed()
        // The cast fails unless the latest dialog is the RetainDialog.
        val offer = ShadowDialog.getLatestDialog() as RetainDialog
        assertTrue(offer.isShowing && !activity.isFinishing)
        // The back press alone left the activity open; quitting from the offer is what finishes
        // it.
        offer.findViewById<View>(R.id.btn_quit).performClick()
        assertTrue(activity.isFinishing)
        // the same day, leaving again closes at once
        val again = openPaywall(4)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }
}

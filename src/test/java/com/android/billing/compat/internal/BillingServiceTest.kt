/*
 * Runs BillingService with the billing_check_purchase action after storing a trial record in
 * Prefs. A subscription purchase may first be delivered to BillingClient. The test then listens
 * for the local purchaseStateChange broadcasts. An owned product must give exactly one broadcast,
 * with state 1 and the order id; an unowned one gives none. In both cases the stored record ends
 * up empty.
 */
package com.android.billing.compat.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.AppContext
import com.android.absbase.utils.Prefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The purchase check at a recorded trial's end (BillingService, action billing_check_purchase). */
@RunWith(RobolectricTestRunner::class)
class BillingServiceTest {
    /**
     * Filled by the receiver registered in setUp; every test instance starts with its own empty
     * list.
     */
    private val broadcasts = mutableListOf<Intent>()

    @Before
    fun setUp() {
        BillingClient.reset()
        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts += intent }
        }, IntentFilter("purchaseStateChange"))
    }

    /**
     * BillingClient is reset on both sides of every test, so a purchase delivered here does not
     * reach another test.
     */
    @After
    fun tearDown() = BillingClient.reset()

    private fun checkAtTrialEnd(owned: Boolean) {
        // The product id inside the record, com.billing.year, is the same as the delivered
        // purchase's productId.
        Prefs.get().putString("cm_lbpsi_kdkefk", "1000_com.billing.year_19.99_USD")
        // The purchase is delivered before the service starts, so the check can find it.
        if (owned) BillingClient.deliverPurchase("subs", Purchase("""{"productId":"com.billing.year","orderId":"GPA.3","purchaseToken":"t"}""", "sig"))
        // startCommand runs the service's onStartCommand with the intent, and the idle lets
        // main-looper work finish before the assertions.
        Robolectric.buildService(BillingService::class.java, Intent("billing_check_purchase")).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun trialEndStillOwnedIsReportedPaidOnce() {
        checkAtTrialEnd(owned = true)
        // single() fails if more than one broadcast was sent, which is how the test checks that
        // the paid state is reported once.
        assertEquals(1, broadcasts.single().getIntExtra("state", -1))
        assertEquals("GPA.3", broadcasts.single().getStringExtra("orderId"))
        assertEquals("", Prefs.get().getString("cm_lbpsi_kdkefk", null))
    }

    @Test
    fun trialEndNoLongerOwnedSendsNothing() {
        checkAtTrialEnd(owned = false)
        assertTrue(broadcasts.isEmpty())
        assertEquals("", Prefs.get().getString("cm_lbpsi_kdkefk", null))
    }
}

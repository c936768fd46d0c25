package com.android.billing.compat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.util.Base64
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.AppContext
import com.android.absbase.utils.Prefs
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    private val results = mutableListOf<Any?>()
    private val broadcasts = mutableListOf<Intent>()
    private lateinit var manager: BillingManager
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.initialize(app)
        Prefs.getPrefs().setString("cm_lbpsi_kdkefk", "")
        BillingClient.reset()
        BillingManager.setPublicKey(Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
        BillingManager.setSubsSkus(mutableListOf("com.billing.year", "com.billing.month"))
        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts += intent }
        }, IntentFilter("purchaseStateChange"))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager = BillingManager()
        manager.initializeChecked(activity, false)
        manager.querySubscriptions()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = BillingClient.reset()

    private fun buy(sku: String) {
        manager.launchSubscription(activity, sku, object : BillingManager.PurchaseResultListener {
            override fun onPurchaseSuccess(purchases: List<PurchaseItem>?, payload: String?) { results += purchases }
            override fun onPurchaseError(error: BillingError?, payload: String?) { results += error }
            override fun onCancelled() { results += "cancelled" }
        }, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun purchase(sku: String, signer: java.security.PrivateKey = keys.private): Purchase {
        val json = """{"productId":"$sku","orderId":"GPA.1","purchaseToken":"t1","purchaseTime":1000}"""
        val sig = Signature.getInstance("SHA1withRSA").run { initSign(signer); update(json.toByteArray()); sign() }
        return Purchase(json, Base64.encodeToString(sig, Base64.NO_WRAP))
    }

    @Test
    fun purchaseFlowWithoutPaymentEndsAsUserCancelled() {
        buy("com.billing.year")
        assertEquals(1, (results.single() as BillingError).code)
        assertEquals("", Prefs.getPrefs().getString("cm_lbpsi_kdkefk", ""))
        assertTrue(broadcasts.isEmpty())
    }

    @Test
    fun signedPurchaseIsReportedAndRecordsTheTrial() {
        BillingClient.setNextPurchase(purchase("com.billing.year"))
        buy("com.billing.year")
        assertEquals("com.billing.year", (results.single() as List<*>).filterIsInstance<PurchaseItem>().single().productId)
        // no trial in the details: trial end = purchase time + one day
        assertEquals("86401000_com.billing.year_19.99_USD", Prefs.getPrefs().getString("cm_lbpsi_kdkefk", ""))
        assertEquals(0, broadcasts.single().getIntExtra("state", -1))
        assertEquals(1, manager.countActivePurchases())
    }

    @Test
    fun purchaseWithBadSignatureIsRefused() {
        val other = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        BillingClient.setNextPurchase(purchase("com.billing.year", other.private))
        buy("com.billing.year")
        assertTrue((results.single() as List<*>).isEmpty())
        assertEquals("", Prefs.getPrefs().getString("cm_lbpsi_kdkefk", ""))
        assertTrue(broadcasts.isEmpty())
    }
}

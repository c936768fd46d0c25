/*
 * Robolectric tests that drive AdLoader end to end. register runs before each test: it points
 * AppContext at this test's application and activity, registers the providers and loads
 * priorities. load starts one request and drains the main looper, so its callbacks have fired by
 * the time it returns. Listener events are collected as strings, and each test compares them with
 * the exact expected sequence.
 */
package com.Z.B.B.B

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.Z.B.B.B.facebook.AudienceNetworkProvider
import com.Z.B.B.B.factory.AdFactoryRegistry
import com.Z.B.B.B.mobfox.MobfoxAds
import com.Z.core.config.AdListener2
import com.Z.core.config.AdLoader
import com.Z.core.config.PriorityCache
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.ConfigHost
import com.android.absbase.AppContext
import com.ads.adcolony.AdColonyManager
import com.ads.admob.AdmobHelper
import com.galtevik.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/**
 * Facebook, AdMob, MoPub, Mobfox and AdColony through the app's AdLoader: the create form's unit
 * (ad8) for banners, the scan result's (ad14) for interstitials, network unit ids from R.raw.pe.
 */
@RunWith(RobolectricTestRunner::class)
class AdNetworksTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun register() {
        // Robolectric makes an Application for each test and AppContext keeps the first: point it
        // at this test's and at a resumed activity (MoPub's interstitial is built on that).
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both are static fields, set by reflection with a null receiver after being made
        // accessible.
        for ((name, value) in listOf("applicationContext" to context, "currentActivity" to WeakReference(activity))) {
            AppContext::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        // As AdSdk.init does with AdConfig2.adConfig: app ids into the providers, the providers
        // into the registry (once per process), the local priorities into PriorityCache.
        AdColonyManager.instance.adapterFactory.setName("YOUR_ADCOLONY_APP_ID")
        val registry = AdLoader.getRegistry()
        arrayOf(AudienceNetworkProvider.provider, AdmobHelper.adFactory, AdColonyManager.instance.adapterFactory,
                MobfoxAds.factory, AdFactoryRegistry.instance.provider)
            .filter { registry.adTypesByMode[6]?.containsAll(it.getSizes(6)!!.toList()) != true }
            .forEach { registry.init(arrayOf(it), false) }
        PriorityCache.instance.savePriority(R.raw.pe, null)
    }

    private fun load(unit: String, type: Int, heard: MutableList<String>): ConfigHost? {
        // Set only by onFill, and still null when the load ends in an error.
        var filled: ConfigHost? = null
        // The placement carries the type, such as test10 for type 10.
        AdLoader(unit).setPlacement("test$type").addAd(context, type, null).setListener(object : AdListener2 {
            override fun onFill(ad: ConfigHost) { filled = ad; heard += "fill ${ad.type}" }
            override fun onError2(error: String) { heard += "error $error" }
            override fun onShow(ad: ConfigHost) { heard += "show" }
            override fun onClose(ad: ConfigHost) { heard += "close" }
        }).load(context)
        // Runs everything queued on the main looper, so onFill or onError2 has already been called
        // when load returns.
        shadowOf(Looper.getMainLooper()).idle()
        return filled
    }

    @Test
    fun eachNetworkFillsABannerAndShowsAndClosesAnInterstitial() {
        // Each pair is a banner type followed by an interstitial type, and the expected events use
        // both numbers, such as "fill 10" and then "fill 11".
        for ((banner, interstitial) in listOf(10 to 11, 20 to 21, 30 to 31, 151 to 152, 70 to 71)) {
            val heard = mutableListOf<String>()
            load("ad8", banner, heard)
            // If the interstitial did not fill, filled is null and the cast throws, failing the
            // test.
            val ad = load("ad14", interstitial, heard) as AdGate
            ad.proceed()
            // Idling lets show reach the listener and lets the full-screen activity start.
            shadowOf(Looper.getMainLooper()).idle()
            // The SDK's own full-screen activity shows the placeholder; leaving it closes the ad.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            // Finishing the activity built from that class and intent is what produces the close
            // event.
            Robolectric.buildActivity(screen, intent).setup().get().finish()
            shadowOf(Looper.getMainLooper()).idle()
            // heard is new for each pair, so one network's events cannot satisfy another network's
            // check.
            assertEquals(listOf("fill $banner", "fill $interstitial", "show", "close"), heard)
        }
    }

    @Test
    fun emptyUnitIdReportsTheFailure() {
        val heard = mutableListOf<String>()
        // An empty unit must fail before any fill, with exactly one onError2 message.
        load("", 10, heard)
        assertEquals(listOf("error unit id is null"), heard)
    }
}

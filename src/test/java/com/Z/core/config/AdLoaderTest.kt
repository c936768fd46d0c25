/*
 * Robolectric tests that build an ad loader as the share screen does, register it with the
 * AdManager singleton and idle the main looper before asserting. One listener object writes its
 * three callbacks into fields, and each test reads those fields after request returns. A unit with
 * priorities must fill, must be ready under the id that registration returned, and its banner must
 * then appear in a FlowAdView. A unit without priorities must report the error and leave filled
 * null.
 */
package com.Z.core.config

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.Z.core.config.view.ConfigHost
import android.widget.FrameLayout
import com.galtevik.scanner.R
import com.galtevik.scanner.ad.AdConfig2
import com.galtevik.scanner.ad.AdContainer
import com.galtevik.scanner.ad.FlowAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ad requests as the share screen makes them, on the networks the app's start registered. */
@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var filled: ConfigHost? = null
    private var error: String? = null
    private var requested = false
    /**
     * Both tests share this listener, but JUnit makes a new instance of the class for each test,
     * so the fields start out false and null every time.
     */
    private val listener = object : AdListener2 {
        override fun onRequest() {
            requested = true
        }

        override fun onFill(ad: ConfigHost) {
            filled = ad
        }

        // The qualified this is needed because the parameter named error shadows the field of the
        // same name.
        override fun onError2(error: String) {
            this@AdLoaderTest.error = error
        }
    }

    private fun request(unitId: String): String {
        val loader = AdManager.getInstance().createLoader(unitId).setPlacement("makeqr_input")
            .loadBanner(context).loadInterstitial(context).loadRewarded(context).excludeTypes(12)
        loader.setListener(listener)
        val id = AdManager.getInstance().registerLoader(context, loader)
        // Runs what the registration posted to the main looper, so the listener fields are already
        // set when the id is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return id
    }

    @Test
    fun unitWithPrioritiesFillsThroughANetworkAndItsBannerShows() {
        val id = request(AdConfig2.AdUnitIds.ad8Id)
        assertTrue(requested)
        assertNotNull(filled)
        assertTrue(AdManager.getInstance().isReady(id))

        // As the create form shows it: the ad place's container gets the request's id.
        val helper = AdContainer()
        val adView = FlowAdView.create(FrameLayout(context))
        adView.adLayoutId = R.layout.sc_layout_banner_small_inapp
        adView.setAdHelper(helper)
        // The id from registerLoader is what ties this container to the loaded ad, and it must be
        // set before dismiss and the idle that follows.
        helper.setUnitId(id)
        helper.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // One child means the banner layout set on adLayoutId was placed in the view.
        assertEquals(1, adView.childCount)
    }

    @Test
    fun unitWithoutPrioritiesReportsFailure() {
        // No priorities are held for this unit name, so the request only reaches the error
        // callback.
        request("no_such_unit")
        assertEquals("no ad", error)
        assertEquals(null, filled)
    }
}

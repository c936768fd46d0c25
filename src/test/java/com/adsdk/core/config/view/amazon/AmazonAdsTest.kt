/*
 * Follows an Amazon modeless interstitial from its load to its own screen and back. Calling
 * proceed must start that activity. The activity built from the captured intent must show the ad
 * in its container, and the close button must leave the ad's isConfigEnabled at null.
 */
package com.adsdk.core.config.view.amazon

import android.os.Looper
import android.view.ViewGroup
import com.ads.AdLoads
import com.amazon.device.ads.AmazonModelessInterstitialAdActivity
import com.amazon.device.ads.compat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AmazonAdsTest {
    @Test
    fun modelessInterstitialFillsAndShowsOnItsOwnScreen() {
        val events = AdLoads.load(AdManager.getAdapterFactory(), "amazon-app-key", 52, "modeless")
        val ad = events.filled as ModelessInterstitialAdapter
        ad.proceed()
        // nextStartedActivity takes, from the application's queue, the intent that proceed
        // started.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AmazonModelessInterstitialAdActivity::class.java.name, intent.component?.className)

        val screen = Robolectric.buildActivity(AmazonModelessInterstitialAdActivity::class.java, intent).setup()
        val container = screen.get().findViewById<ViewGroup>(R.id.ad_container)
        assertEquals(1, container.childCount)
        // The close click reaches the ad only once the main looper is idled after it.
        screen.get().findViewById<android.view.View>(R.id.ad_close_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ad.isConfigEnabled())
    }
}

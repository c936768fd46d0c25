/*
 * Robolectric test that loads an ad of type 40 in the banner format through AppLovinManager's
 * adapter factory. It checks that the filled adapter is the banner adapter, keeps type 40 and
 * offers an AppLovinAdView.
 */
package com.synovan.core.config.view.applovin

import com.ads.AdLoads
import com.applovin.adview.AppLovinAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinAdsTest {
    @Test
    fun bannerTypeFillsWithTheBannerView() {
        val events = AdLoads.load(AppLovinManager.adapterFactory, "applovin-sdk-key", 40, "banner")
        val ad = events.filled as AppLovinBannerAdapter
        assertEquals(40, ad.type)
        assertTrue(ad.getAdView() is AppLovinAdView)
    }
}

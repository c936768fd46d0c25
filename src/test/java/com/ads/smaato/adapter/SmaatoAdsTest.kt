/*
 * Smaato banner loads through AdLoads: a numeric app key fills a banner adapter whose view holds
 * one child, and a key that is not numeric fails with an error.
 */
package com.ads.smaato.adapter

import com.ads.AdLoads
import com.android.absbase.ui.view.BannerViewImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmaatoAdsTest {
    @Test
    fun bannerFillsThroughTheBannerView() {
        val events = AdLoads.load(SmaatoAdHelper.provider, "1100042525", 111, "130626424")
        val ad = events.filled as SmaatoBannerAdapter
        val view = ad.getAdView() as BannerViewImpl
        assertEquals(1, view.childCount)
    }

    @Test
    fun nonNumericPublisherIdFailsTheLoad() {
        // Only the app key differs from the test above; AdLoads sets it as the provider's name
        // before loading.
        val events = AdLoads.load(SmaatoAdHelper.provider, "publisher", 111, "130626424")
        assertEquals(null, events.filled)
        assertTrue(events.errors.contains("not publisherId"))
    }
}

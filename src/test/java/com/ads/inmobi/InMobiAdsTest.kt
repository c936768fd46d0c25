/*
 * Loads InMobi's native type through AdLoads and checks that the ad that fills is the native ad,
 * with its type and title.
 */
package com.ads.inmobi

import com.ads.AdLoads
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InMobiAdsTest {
    @Test
    fun nativeTypeFillsWithTheNativeAd() {
        val events = AdLoads.load(InMobiManager.adapter, "inmobi-account", 143, "1431")
        val ad = events.filled as InMobiNativeAd
        assertEquals(143, ad.type)
        assertEquals("InMobi Ad", ad.getTitle())
    }
}

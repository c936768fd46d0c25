/*
 * Checks that an IronSource interstitial load through AdLoads never fills and reports exactly one
 * fixed error.
 */
package com.adsdk.core.config.view.ironsource

import com.ads.AdLoads
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdsTest {
    @Test
    fun everyLoadFailsAsTheAdaptersHaveIt() {
        val events = AdLoads.load(IronSourceFactories.factory, "", 101, "interstitial")
        assertEquals(null, events.filled)
        assertEquals(listOf("IronSource not support..."), events.errors)
    }
}

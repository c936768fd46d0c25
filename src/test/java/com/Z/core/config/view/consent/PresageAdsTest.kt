/*
 * Tests the Presage interstitial through AdLoads under the two consent answers, each set on
 * ConsentManager before the loads start.
 */
package com.Z.core.config.view.consent

import android.app.Activity
import com.ads.AdLoads
import com.ogury.consent.manager.ConsentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each loader asks for consent again and the answer comes after its load, so the second load shows it. */
@RunWith(RobolectricTestRunner::class)
class PresageAdsTest {
    private fun loadTwice(): AdLoads.Events {
        // The first load only starts the consent request; its answer comes after this load, so its
        // events are discarded.
        AdLoads.load(PresageController.factory, "presage-asset-key", 91, "interstitial")
        Robolectric.buildActivity(Activity::class.java).setup()
        return AdLoads.load(PresageController.factory, "presage-asset-key", 91, "interstitial")
    }

    @Test
    fun approvedConsentLetsTheInterstitialFill() {
        ConsentManager.setAnswer(ConsentManager.Answer.FULL_APPROVAL)
        val events = loadTwice()
        // The filled ad keeps the network type it was loaded under, here 91.
        assertEquals(91, (events.filled as PresageInterstitial2).type)
    }

    @Test
    fun refusedConsentKeepsPresageFromLoading() {
        ConsentManager.setAnswer(ConsentManager.Answer.REFUSAL)
        val events = loadTwice()
        assertNull(events.filled)
        // The refusal reaches the listener as exactly one error that names the answer.
        assertEquals(listOf("error: REFUSAL"), events.errors)
    }
}

/*
 * Checks that AdFrequencyLimiter refuses a second backscan show recorded inside its interval. The
 * show is allowed again once the stored last-show time lies past the interval.
 */
package com.galtevik.scanner.ad

import com.android.absbase.SharedPrefsManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdFrequencyLimiterTest {
    @Test
    fun secondShowIsRefusedInsideTheIntervalAndAllowedAfterIt() {
        assertTrue(AdFrequencyLimiter.checkFrequency("backscan").first)
        AdFrequencyLimiter.recordShow("backscan")
        assertFalse(AdFrequencyLimiter.checkFrequency("backscan").first)

        // The last show moved back to just past the interval (minutes).
        val past = System.currentTimeMillis() - AdFrequencyLimiter.interval * 60000 - 1000
        SharedPrefsManager.getPreferences("inappad").putLong("iaapst_kekf", past)
        assertTrue(AdFrequencyLimiter.checkFrequency("backscan").first)
    }
}

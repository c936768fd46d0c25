/*
 * Sets the SIM country, the app's version code and the attribution type in the Robolectric
 * environment. It then parses a rule list with StrategyRules and reads maxCount from the first
 * config. Only a rule that matches all three conditions gives its maxCount of 3; any mismatch
 * leaves the default of 10.
 */
package com.dorbetor.rules

import android.telephony.TelephonyManager
import com.welviza.ReferrerTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StrategyRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call sets the environment and parses again, so one test can try several cases one after
     * another.
     */
    private fun maxCountFor(country: String, versionCode: Int, attributionType: Int, rule: String = RULE): Int {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso(country)
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = versionCode
        ReferrerTracker.instance.update("campaign", attributionType)
        val rules = """{"rules":[$rule]}"""
        return StrategyRules.createFromString(17, rules, FrequencyConfig::class.java)!!.firstConfig!!.maxCount
    }

    @Test
    fun picksTheRuleForAPaidUserInAListedCountryAndVersionOnly() {
        // gb matches GB in zc, so the country check ignores case; version 20 is inside the sv
        // range 10-100, while 200 in the case below is not.
        assertEquals(3, maxCountFor("gb", 20, 2))
        // Outside the rule the parser's own default (10) stays.
        assertEquals(10, maxCountFor("fr", 20, 2))
        assertEquals(10, maxCountFor("gb", 200, 2))
        assertEquals(10, maxCountFor("gb", 20, 0))
        // An entry that is not an object is passed over.
        assertEquals(3, maxCountFor("gb", 20, 2, """[null,$MATCH]"""))
        // A non-object entry after the matching one does not change the result either.
        assertEquals(3, maxCountFor("gb", 20, 2, """[$MATCH,7]"""))
    }

    private companion object {
        const val MATCH = """{"utype":0,"zc":"US,GB","sv":"10-100","maxCount":3}"""
        const val RULE = "[$MATCH]"
    }
}

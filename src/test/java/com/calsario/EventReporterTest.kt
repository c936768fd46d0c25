/*
 * Logs events through EventReporter, then reads back what reached the Firebase, Umeng and Flurry
 * event lists. It checks the event name each one gets, and that parameters with an empty or
 * missing value are left out.
 */
package com.calsario

import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventReporterTest {

    @Test
    fun eventReachesEveryProxyTheAppRegisteredWithItsParameters() {
        // A pair with an empty value is dropped; Firebase takes "-" as "_".
        EventReporter.logEventWithCategory("scan", "result-shown", "type", "QR_CODE", "source", "")

        // Firebase gets category and action joined by "_", with the hyphen also turned into "_",
        // so scan and result-shown give scan_result_shown; Umeng and Flurry keep the hyphen.
        val firebase = FirebaseAnalytics.events.last()
        assertEquals("scan_result_shown", firebase.first)
        assertEquals("QR_CODE", firebase.second.getString("type"))
        assertEquals(setOf("type"), firebase.second.keySet())
        assertEquals("scan_result-shown", MobclickAgent.events.last().first)
        assertEquals(mapOf("type" to "QR_CODE"), MobclickAgent.events.last().second)
        assertEquals("scan_result-shown", FlurryAgent.events.last().name)
        assertEquals(mapOf("type" to "QR_CODE"), FlurryAgent.events.last().params)
    }

    @Test
    fun aTrailingKeyWithoutValueIsDroppedOutsideDebug() {
        // Keys and values alternate; source has nothing after it, so only type=URL is kept.
        EventReporter.logEvent("share", "type", "URL", "source")
        assertEquals("share" to mapOf("type" to "URL"), MobclickAgent.events.last().let { it.first to it.second })
        // logEventList takes the same alternating list and drops the trailing key in the same way.
        EventReporter.logEventList("save", listOf("type", "TEXT", "source"))
        assertEquals("save" to mapOf("type" to "TEXT"), MobclickAgent.events.last().let { it.first to it.second })
    }
}

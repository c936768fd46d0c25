package com.galtevik.scanner.ui

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun aboutShowsTheVersionOpensThePrivacyLinkAndNineQuickTapsSetTheFlag() {
        ScannerPrefs.isScvFlag = false
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AboutActivity.start(host)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val version = about.findViewById<TextView>(R.id.about_version)
        assertEquals("V1.0", version.text.toString())

        about.findViewById<TextView>(R.id.about_privacy).performClick()
        val link = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https", link.data?.scheme)

        repeat(8) { version.performClick() }
        assertFalse(ScannerPrefs.isScvFlag)
        version.performClick()
        assertTrue(ScannerPrefs.isScvFlag)
    }
}

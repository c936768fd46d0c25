/*
 * Checks what the first action button does for each kind of scanned content. Each test builds a
 * ZXing Result from raw text, lets ResultViewUtils choose the result handler, presses button 0,
 * and then inspects the Intent the activity started or the system state the press changed. One
 * Robolectric activity serves each test, so its shadow queues started intents in press order. The
 * wifi case checks WifiManager instead of an Intent, and the last case builds its handler by hand.
 */
package com.galtevik.scanner.function.result

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.provider.ContactsContract
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.WhatsAppParsedResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class ResultActionsTest {

    /**
     * setup() drives the activity to resumed, so handlers can launch intents from it and its
     * shadow records them.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Presses the first action of the handler the app makes for a scan of [text]. */
    private fun pressFirst(text: String): Intent? {
        // The raw bytes and result points are null; the handler is chosen from the text and the
        // format alone.
        ResultViewUtils.makeResultHandler(activity, Result(text, null, null, BarcodeFormat.QR_CODE)).handleButtonPress(0)
        // This is null when the press started nothing, so tests that expect a launch unwrap it
        // with !!.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun urlOpensInViewIntent() {
        val intent = pressFirst("https://example.org/page?a=1")!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/page?a=1", intent.dataString)
    }

    @Test
    fun wifiJoinsTheNetwork() {
        // Async tasks run inline on the calling thread, so the network join queued by the press
        // finishes before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wifi starts off so the last assertions can show that the press turned it on.
        wifi.isWifiEnabled = false
        pressFirst("WIFI:T:WPA;S:HomeNet;P:secret12;;")
        ShadowLooper.idleMainLooper()
        // single() also fails if the press added the network twice.
        val config = wifi.configuredNetworks.single()
        // WifiConfiguration holds the SSID and key wrapped in double quotes, so the values from
        // the WIFI: string are compared quoted.
        assertEquals("\"HomeNet\"", config.SSID)
        assertEquals("\"secret12\"", config.preSharedKey)
        assertTrue(wifi.isWifiEnabled)
        // The first element of lastEnabledNetwork is the id of the network that was enabled.
        assertEquals(config.networkId, shadowOf(wifi).lastEnabledNetwork.first)
    }

    @Test
    fun contactStartsInsertWithItsFields() {
        // MECARD gives the surname first, yet the insert intent carries the given name first.
        val intent = pressFirst("MECARD:N:Doe,John;TEL:+15551234;EMAIL:john@example.org;ORG:Acme;;")!!
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("John Doe", intent.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("+15551234", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals("john@example.org", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL))
        assertEquals("Acme", intent.getStringExtra(ContactsContract.Intents.Insert.COMPANY))
    }

    @Test
    fun smsTelAndEmailFillTheirIntents() {
        // The three presses share one activity, and each nextStartedActivity read takes one
        // intent, so each read returns the intent of the press just made.
        val sms = pressFirst("smsto:+15551234:See you")!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:+15551234", sms.dataString)
        // The text after the second colon becomes the sms_body extra, and the data URI keeps only
        // the scheme and the number.
        assertEquals("See you", sms.getStringExtra("sms_body"))

        val tel = pressFirst("tel:+15551234")!!
        assertEquals(Intent.ACTION_DIAL, tel.action)
        assertEquals("tel:+15551234", tel.dataString)
        // The dial press also finishes the activity.
        assertTrue(activity.isFinishing)

        val mail = pressFirst("mailto:ann@example.org?subject=Hi&body=Hello")!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // EXTRA_EMAIL is a String array even for a single address.
        assertArrayEquals(arrayOf("ann@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun missingAppGetsTheInstallPrompt() {
        // No scanned text parses to a social type; the result is the one the create form builds.
        WhatsAppResultHandler(activity, WhatsAppParsedResult.create("15551234")).handleButtonPress(0)
        // With the package absent, the press shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // Once the package is registered with the shadow package manager, the same press launches
        // instead of prompting.
        shadowOf(activity.packageManager).installPackage(
            android.content.pm.PackageInfo().apply { packageName = "com.whatsapp" })
        WhatsAppResultHandler(activity, WhatsAppParsedResult.create("15551234")).handleButtonPress(0)
        assertEquals("whatsapp://send?phone=15551234", shadowOf(activity).nextStartedActivity.dataString)
    }
}

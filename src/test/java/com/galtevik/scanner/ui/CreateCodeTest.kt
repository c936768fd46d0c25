/*
 * Exercises the code-creation forms on the SHARE tab. The helpers either switch the pager and
 * click a grid cell, or open a form directly through ShareQRCodeFragment.showShareItem, and then
 * read the form from the dialog fragment tagged "MainActivity". next() presses Next, builds the
 * EncodeActivity from the intent that was started, and decodes its image with ZXing's
 * QRCodeReader. Assertions therefore compare the content actually drawn into the code, often after
 * ResultParser has parsed it.
 */
package com.galtevik.scanner.ui

import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.viewpager.widget.ViewPager
import com.galtevik.scanner.R
import com.galtevik.scanner.function.encode.EncodeActivity
import com.galtevik.scanner.function.generator.ShareItemTypes
import com.galtevik.scanner.ui.widget.ShareItemDropdown
import com.galtevik.scanner.ui.widget.ShareItemInput
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.client.android.history.HistoryManager
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Creating a code from the SHARE tab, and the social-app install notification that opens the form. */
@RunWith(RobolectricTestRunner::class)
class CreateCodeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen of that class started since the last look (the scanner tab asks for the camera too). */
    private fun started(screen: Class<*>): Intent? =
        generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }

    /** Picks a type on the SHARE tab; the form it opens, if any. */
    private fun pick(type: Int): View? {
        main.findViewById<ViewPager>(R.id.container).currentItem = TabModel.Tab.SHARE.ordinal
        idle()
        // The ShareFragment's root view is the grid itself.
        val grid = main.supportFragmentManager.fragments.first { it is ShareFragment }.view as GridView
        // The position is found by type value rather than by a fixed index into shareItems.
        grid.performItemClick(null, ShareItemTypes.shareItems.indexOfFirst { it.type == type }, 0)
        idle()
        return form()
    }

    /**
     * Null when no form fragment is tagged "MainActivity" or its dialog has no window.
     */
    private fun form() = (main.supportFragmentManager.findFragmentByTag("MainActivity") as ShareQRCodeFragment?)?.dialog?.window?.decorView

    /** A type's form, opened behind the purchase check as the install notification opens it. */
    private fun open(type: Int): View {
        ShareQRCodeFragment.showShareItem(main.supportFragmentManager, type, "MainActivity")
        idle()
        return form()!!
    }

    /** Next on the form: the code screen it starts, and the content its image decodes to. */
    private fun next(form: View): String {
        form.findViewById<View>(R.id.next).performClick()
        idle()
        // Building from the started intent gives the screen the form's extras; started() returns
        // null if Next started no EncodeActivity.
        val encode = Robolectric.buildActivity(EncodeActivity::class.java, started(EncodeActivity::class.java)).setup().get()
        val bitmap = (encode.findViewById<ImageView>(R.id.encode_image).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The ARGB pixels become a luminance source, and HybridBinarizer turns it into the binary
        // bitmap the reader needs.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun textAndWifiCodesFromTheShareTab() {
        // unpaid, a locked type opens the paywall
        assertNull(pick(4))
        assertNotNull(started(BillingActivity::class.java))

        val textForm = open(4)
        // an empty field is refused with the form's toast, nothing is encoded
        textForm.findViewById<View>(R.id.next).performClick()
        idle()
        assertEquals(app.getString(R.string.input_content), ShadowToast.getTextOfLatestToast())
        // Null here means the empty field started no encode screen.
        assertNull(started(EncodeActivity::class.java))

        textForm.findViewById<ShareItemInput>(R.id.id_share_item_input_text).setText("héllo wörld")
        // Non-ASCII letters survive the round trip through the image.
        assertEquals("héllo wörld", next(textForm))
        // Entry 0 of the history is the text just encoded.
        assertEquals("héllo wörld", HistoryManager(app).buildHistoryItems()[0].result.text)
        textForm.findViewById<View>(R.id.top_menu_close).performClick()
        idle()

        // a saved network picked from the SSID list brings its own encryption
        @Suppress("DEPRECATION")
        app.getSystemService(WifiManager::class.java).apply {
            isWifiEnabled = true
            addNetwork(WifiConfiguration().apply { SSID = "\"Lab\"" })
            addNetwork(WifiConfiguration().apply { SSID = "\"Office\""; allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP) })
        }
        val wifiForm = open(3)
        val ssid = wifiForm.findViewById<EditText>(R.id.et_wifi_ssid)
        // The ACTION_UP is placed at x 10000, past the field's right edge; the reflection below
        // then reads the popup it opened.
        ssid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1e4f, 0f, 0))
        val fragment = main.supportFragmentManager.findFragmentByTag("MainActivity")!!
        (ShareQRCodeFragment::class.java.getDeclaredField("ssidPopup").apply { isAccessible = true }.get(fragment) as ListPopupWindow).performItemClick(1)
        // The picked network fills the SSID field without its quotes and sets the encryption
        // dropdown from its key management.
        assertEquals("Office/WPA2-EAP", ssid.text.toString() + "/" + wifiForm.findViewById<View>(R.id.wifi_encryption).findViewById<TextView>(R.id.value).text)
        wifiForm.findViewById<ShareItemInput>(R.id.id_share_item_input_wifi_pwd).setText("x")
        // Parsing the decoded content checks the encryption inside the code itself, not just the
        // form's label.
        assertEquals("WPA2-EAP", (ResultParser.parseResult(Result(next(wifiForm), null, null, null)) as WifiParsedResult).networkEncryption)

        // a name typed over the picked one is the one encoded
        ssid.setText("Home;Net")
        wifiForm.findViewById<ShareItemInput>(R.id.id_share_item_input_wifi_pwd).setText("p:ss")
        // the encryption picked in the dropdown's list is the one encoded
        wifiForm.findViewById<ShareItemDropdown>(R.id.wifi_encryption).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)
        // Row 0 is built fresh by the adapter, and clicking its text view picks that entry.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.text).performClick()
        val wifi = ResultParser.parseResult(Result(next(wifiForm), null, null, null)) as WifiParsedResult
        // List row 0 sets the encryption to WPA, replacing the WPA2-EAP that came with the picked
        // network.
        assertEquals(listOf("Home;Net", "WPA", "p:ss"), listOf(wifi.ssid, wifi.networkEncryption, wifi.password))
    }

    @Test
    fun socialAppInstallNotificationOpensItsForm() {
        // This broadcast tells the app that the social app's package was just installed.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.whatsapp")))
        // Moves the main looper clock forward five minutes, running any delayed work posted in
        // that time, before the notification is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        // Reads the notification posted under that id; the test fails if none was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(13)
        // Starting MainActivity with the notification's saved intent is the same as tapping the
        // notification.
        val opened = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        idle()
        val form = (opened.supportFragmentManager.findFragmentByTag("MainActivity") as ShareQRCodeFragment).dialog!!
        assertEquals(app.getString(R.string.result_type_name_whatsapp), form.findViewById<TextView>(R.id.tv_share_title).text)
    }
}

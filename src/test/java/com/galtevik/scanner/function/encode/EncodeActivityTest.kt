package com.galtevik.scanner.function.encode

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.ImageView
import com.galtevik.scanner.R
import com.galtevik.scanner.function.generator.ShareItemTypes
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.client.android.history.HistoryManager
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EncodeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the code screen as the form does and decodes the image it shows. */
    private fun createAndDecode(type: Int, fill: (ContentEncoder, Bundle) -> Unit): String {
        val bundle = Bundle()
        val encoder = ContentEncoder()
        fill(encoder, bundle)
        encoder.startEncodeActivity(app, ShareItemTypes.findShareItem(type)!!, bundle, 48059)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(EncodeActivity::class.java, intent).setup().get()
        val bitmap = (activity.findViewById<ImageView>(R.id.encode_image).drawable as BitmapDrawable).bitmap
        return decode(bitmap)
    }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun textAndWifiCodesDecodeToTheirContent() {
        assertEquals("héllo wörld", createAndDecode(4) { e, b -> e.putTextContent(b, "héllo wörld") })
        // the created code is kept in the scan history
        assertEquals("héllo wörld", HistoryManager(app).buildHistoryItems()[0].result.text)

        val wifiText = createAndDecode(3) { e, b -> e.putTextContent(b, e.buildWifiText("Home;Net", "WPA", "p:ss", true)!!) }
        val wifi = ResultParser.parseResult(com.google.zxing.Result(wifiText, null, null, null)) as WifiParsedResult
        assertEquals(listOf("Home;Net", "WPA", "p:ss", true), listOf(wifi.ssid, wifi.networkEncryption, wifi.password, wifi.isHidden))
    }
}

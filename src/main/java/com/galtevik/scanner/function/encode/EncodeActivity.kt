/*
 * Builds the code image from the launching intent through QrCodeEncoder and closes with a message
 * when nothing can be encoded. Otherwise it shows the image, its display text and a share-type
 * title. The first creation also records the contents in the scan history, using the handler
 * ResultViewUtils picks for them. The save and share controls each write the bitmap to a file with
 * BitmapUtils, and sharing hands that file to other apps through a FileProvider URI.
 */
package com.galtevik.scanner.function.encode

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.WriterException
import com.google.zxing.client.android.history.HistoryManager
import com.galtevik.scanner.R
import com.galtevik.scanner.function.generator.ShareItemTypes
import com.galtevik.scanner.function.result.ResultViewUtils
import com.galtevik.scanner.ui.NoBarBaseActivity
import com.galtevik.scanner.utils.BitmapUtils
import java.io.File

/**
 * Shows the code of an ENCODE intent (ContentEncoder.startEncodeActivity) with its text, keeps it
 * in the scan history, and saves or shares its image.
 */
class EncodeActivity : NoBarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_encode)
        val metrics = resources.displayMetrics
        // The code is sized to seven eighths of the shorter screen side, so a 1080 by 2340 display
        // gives 945 pixels.
        val encoder = QrCodeEncoder(this, intent, minOf(metrics.widthPixels, metrics.heightPixels) * 7 / 8, false)
        val image = try {
            encoder.encode(Color.BLACK, Color.WHITE)
        } catch (e: WriterException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
        if (image == null) {
            Toast.makeText(this, R.string.encode_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // A created code goes into the scan history, once (not again when the screen is recreated).
        if (savedInstanceState == null) {
            val result = Result(encoder.contents, null, null, BarcodeFormat.QR_CODE)
            HistoryManager(this).addHistoryItem(result, ResultViewUtils.makeResultHandler(this, result))
        }
        // An unknown or missing share type finds no item and leaves the layout's own title.
        ShareItemTypes.findShareItem(intent.getIntExtra("EXTRA_SHARE_TYPE", 0))?.let {
            findViewById<TextView>(R.id.encode_title).setText(it.title)
        }
        findViewById<ImageView>(R.id.encode_image).setImageBitmap(image)
        findViewById<TextView>(R.id.encode_contents).text = encoder.displayContents
        findViewById<View>(R.id.encode_save).setOnClickListener {
            val path = BitmapUtils.saveFile(image, false)
            Toast.makeText(this, getString(R.string.encode_saved, path), Toast.LENGTH_SHORT).show()
        }
        findViewById<View>(R.id.encode_share).setOnClickListener {
            val file = File(BitmapUtils.saveFile(image, true))
            val send = Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, getString(R.string.button_share)))
        }
    }
}

/*
 * Drives the scanner tab of MainActivity end to end. The helpers start the activity, fire the
 * preview surface callbacks so the camera opens, and hand synthetic NV21 frames to the camera's
 * one-shot preview callback. Decoding runs off the main thread, so tests poll the main looper
 * until the result reaches the UI. Frames are drawn pixel by pixel from ZXing writers into the
 * luminance plane only. Tests check the result view, the history store, the permission request,
 * the item search with its tutorial, and the gallery path, and they restore the ad preference in
 * finally blocks.
 */
package com.galtevik.scanner.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.absbase.AppContext
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.compat.tab.TabLayout
import com.galtevik.scanner.function.history.HistoryAdapter
import com.galtevik.scanner.function.history.ScanGroupItem
import com.galtevik.scanner.function.item.ItemResultActivity
import com.galtevik.scanner.function.item.ItemResultFragment
import com.galtevik.scanner.ui.widget.GuideDialog
import com.google.android.gms.ads.AdActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.android.camera.CameraManager
import com.google.zxing.client.android.history.HistoryManager
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CaptureFragmentTest {

    private val url = "https://example.com/scanned"

    /** Starts the app on its CAPTURE tab; the device then creates the preview surface. */
    private fun startCaptureTab(cameraAllowed: Boolean = true): CaptureFragment {
        // Without the grant, the fragment requests the permission instead of opening the camera,
        // which the refusal test checks.
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails if the capture fragment is missing or appears twice.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CaptureFragment>().single()
        val holder = shadowOf(fragment.requireView().findViewById<SurfaceView>(R.id.preview_view)).fakeSurfaceHolder
        // Robolectric never creates the surface by itself, so calling surfaceCreated on every
        // registered callback is what opens the camera and starts the preview.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** The camera hands the frame to the one-shot preview callback, which it then drops. */
    private fun feed(fragment: CaptureFragment, frame: ByteArray) {
        // The Camera is read by reflection from CameraManager's private field, because the shadow
        // can only fire the preview callback on that instance.
        val camera = CameraManager::class.java.getDeclaredField("camera").apply { isAccessible = true }
            .get(fragment.cameraManager) as Camera
        shadowOf(camera).invokePreviewCallback(frame)
        // Clearing the callback copies one-shot behaviour, so a later feed reaches only a callback
        // the decoder has set again.
        camera.setOneShotPreviewCallback(null)
    }

    /**
     * Alternates idling the main looper with 20 ms sleeps for up to 50 rounds, about one second in
     * all, and returns false if the condition never holds.
     */
    private fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** A 640x480 NV21 preview frame (the camera's preview size); its luminance holds [text] as a QR code. */
    private fun frame(text: String?): ByteArray {
        // 640*480 luminance bytes plus 640*480/2 chroma bytes make 460800. Every byte is -1
        // (0xFF), so the whole luminance plane starts white.
        val frame = ByteArray(640 * 480 * 3 / 2) { -1 }
        // A null text returns the blank frame with no code drawn.
        val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 300, 300) } ?: return frame
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Dark modules become luminance 0. The offsets put the 300x300 symbol at columns
            // 170..469 and rows 90..389, so 170 px of margin remain left and right and 90 px top
            // and bottom.
            if (matrix[x, y]) frame[(y + 90) * 640 + x + 170] = 0
        }
        return frame
    }

    /** A 640x480 NV21 frame as the sensor sees an EAN-13 held level in the portrait preview: turned 90° counter-clockwise. */
    private fun levelBarcodeFrame(code: String): ByteArray {
        val frame = ByteArray(640 * 480 * 3 / 2) { -1 }
        val matrix = EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 100)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Barcode pixel (x, y) lands at column y+270 and row 479-(x+40). The 400 px width
            // therefore runs up the frame from row 439 to row 40, and the 100 px height spans
            // columns 270..369, which is a 90° counter-clockwise turn.
            if (matrix[x, y]) frame[(479 - (x + 40)) * 640 + y + 270] = 0
        }
        return frame
    }

    private fun resultView(fragment: CaptureFragment) = fragment.requireView().findViewById<View>(R.id.result_view)

    private fun tap(tabs: TabLayout, index: Int) {
        (tabs.getTabAt(index)!!.customView!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun qrCodeInPreviewShowsTheInterstitialThenItsUrlAndKeepsItInHistory() {
        val fragment = startCaptureTab()
        feed(fragment, frame(url))

        // The scan-result interstitial (ad14's first network, AdMob's stand-in) opens its screen
        // first; closing that screen shows the result.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The ad screen must start before any result is shown, and the result view stays hidden
        // meanwhile.
        assertTrue(idleUntil { app.nextStartedActivity?.component?.className == AdActivity::class.java.name })
        assertEquals(View.GONE, resultView(fragment).visibility)
        // Finishing an AdActivity closes the interstitial; the result view becomes visible only
        // after the looper is idled.
        Robolectric.buildActivity(AdActivity::class.java).setup().get().finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, resultView(fragment).visibility)
        val view = fragment.requireView()
        assertEquals(fragment.getString(R.string.result_type_name_uri), view.findViewById<TextView>(R.id.result_type).text.toString())
        assertEquals(url, view.findViewById<TextView>(R.id.result_text).text.toString())
        // The history holds exactly the one scanned text.
        val history = HistoryManager(fragment.requireContext()).buildHistoryItems()
        assertEquals(listOf(url), history.map { it.result.text })

        // Back on the result scans again.
        assertTrue(fragment.requireActivity().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, resultView(fragment).visibility)
        // The closed interstitial is spent: the next scan brings a new one.
        feed(fragment, frame(url))
        assertTrue(idleUntil { app.nextStartedActivity?.component?.className == AdActivity::class.java.name })
    }

    @Test
    fun frameWithoutCodeShowsNothingAndScanningGoesOnWithoutAdsALevelBarcodeAtOnce() {
        val fragment = startCaptureTab()
        feed(fragment, frame(null))

        // The condition is never true, so this waits the full polling time and gives the decoder
        // every chance to report the blank frame.
        idleUntil { false }
        assertEquals(View.GONE, resultView(fragment).visibility)
        assertTrue(HistoryManager(fragment.requireContext()).buildHistoryItems().isEmpty())
        // With ads off the result shows at once, with no interstitial; a barcode held level in
        // the preview reaches the sensor on its end and is decoded as shown.
        ScannerPrefs.setNajEnabled(false)
        try {
            feed(fragment, levelBarcodeFrame("4006381333931"))
            assertTrue(idleUntil { resultView(fragment).visibility == View.VISIBLE })
        } finally {
            ScannerPrefs.setNajEnabled(true)
        }
        // The decoded text is the same 13 digits that were drawn.
        assertEquals("4006381333931", fragment.requireView().findViewById<TextView>(R.id.result_text).text.toString())
    }

    @Test
    fun refusedCameraPermissionLeavesTheTabWithoutPreview() {
        val fragment = startCaptureTab(cameraAllowed = false)

        // Starting without the grant leaves a pending request for exactly the camera permission.
        val request = shadowOf(fragment.requireActivity()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        assertFalse(fragment.cameraManager.isOpen())
    }

    @Test
    fun itemControlShowsTheTutorialOnceThenAFrameOpensTheSearchKeptInHistory() {
        // The image search keeps its request through AppContext, which holds the first test's application
        ReflectionHelpers.setStaticField(AppContext::class.java, "applicationContext", RuntimeEnvironment.getApplication())
        val fragment = startCaptureTab()
        val view = fragment.requireView()
        val overlay = view.findViewById<ViewGroup>(R.id.detecting_container)
        view.findViewById<View>(R.id.scan_item).performClick()
        // The cast fails unless the tutorial is the latest dialog, which shows it appears on the
        // first tap.
        val guide = ShadowDialog.getLatestDialog() as GuideDialog
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.guide_image_view).visibility)
        guide.findViewById<View>(R.id.btn_got_it).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After "got it" the detecting overlay starts at 0% progress.
        assertEquals("0%", overlay.findViewById<TextView>(R.id.progress_text).text.toString())

        feed(fragment, frame(null))
        // The overlay empties once the fed frame has been handed on to the search screen.
        assertTrue(idleUntil { overlay.childCount == 0 })
        // The search screen is built from the intent the main activity started, so it gets the
        // same extras.
        val search = Robolectric.buildActivity(ItemResultActivity::class.java,
            shadowOf(fragment.requireActivity()).nextStartedActivity).setup().get()
        // The crop frame shows over the picture.
        val clip = search.findViewById<View>(R.id.clip_view)
        // Polls because the picture arrives later; a positive layout height means the crop frame
        // has been sized over it.
        assertTrue(idleUntil { clip.visibility == View.VISIBLE && clip.layoutParams.height > 0 })
        val results = search.supportFragmentManager.fragments.filterIsInstance<ItemResultFragment>().single()
        assertEquals(6, results.requireView().findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount) // title, 4 items, loading row
        search.finish()

        // No tutorial the second time; the overlay's close button goes back to scanning.
        view.findViewById<View>(R.id.scan_item).performClick()
        // Counts tutorials across every dialog shown in the test, so a second tutorial would make
        // this 2.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is GuideDialog })
        overlay.findViewById<View>(R.id.close).performClick()
        assertEquals(0, overlay.childCount)

        // The search is kept on the History tab's second page, with the frame's picture in the app's files.
        val main = fragment.requireActivity()
        // The HISTORY tab is reached by its enum ordinal, the same index the tab layout uses.
        tap(main.findViewById(R.id.tabs), TabModel.Tab.HISTORY.ordinal)
        val history = main.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single().requireView()
        tap(history.findViewById(R.id.history_tabs), 1)
        val pager = history.findViewById<ViewPager>(R.id.history_pager)
        // The rows are read from the adapter of the current page's list, not from its bound views.
        val rows = ((pager.getChildAt(pager.currentItem) as RecyclerView).adapter as HistoryAdapter).items
        val kept = rows.filterIsInstance<ScanGroupItem>().single().data.single()
        // The picture file sits directly in the app's files directory.
        assertEquals(main.filesDir, File(kept.imagePath!!).parentFile)
        // The kept picture is upright, as the portrait preview shows it.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds reads only the dimensions; a height greater than the width means
        // portrait.
        BitmapFactory.decodeFile(kept.imagePath, bounds)
        assertTrue(bounds.outHeight > bounds.outWidth)
    }

    @Test
    fun galleryPictureWithACodeShowsItsResultAndKeepsItInHistory() {
        val fragment = startCaptureTab()
        fragment.requireView().findViewById<View>(R.id.gallery).performClick()
        val activity = shadowOf(fragment.requireActivity())
        // The gallery button starts an ACTION_PICK for a result, and that request is what
        // receiveResult answers below.
        val pick = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 100, 100)
        // Index it maps to x = it % 100 and y = it / 100, the row-major order that
        // Bitmap.createBitmap expects.
        val pixels = IntArray(100 * 100) { if (matrix[it % 100, it / 100]) Color.BLACK else Color.WHITE }
        val picture = File(fragment.requireContext().cacheDir, "picked.png")
        // PNG at quality 100 keeps the modules exact.
        picture.outputStream().use { Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        ScannerPrefs.setNajEnabled(false)
        try {
            // Returns the saved file to the pending pick as if the picker had chosen it.
            activity.receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            assertTrue(idleUntil { resultView(fragment).visibility == View.VISIBLE })
        } finally {
            ScannerPrefs.setNajEnabled(true)
        }
        assertEquals(url, fragment.requireView().findViewById<TextView>(R.id.result_text).text.toString())
        assertEquals(listOf(url), HistoryManager(fragment.requireContext()).buildHistoryItems().map { it.result.text })
    }
}

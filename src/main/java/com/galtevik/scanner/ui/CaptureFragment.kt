/*
 * Runs a one-frame-at-a-time decode loop. restartPreview asks the camera for a frame,
 * onPreviewFrame hands it to a HandlerThread, and decode either posts handleDecode on a hit or
 * asks for the next frame on a miss. The scanning flag spans these steps: handleDecode and onPause
 * clear it, so later frames and results are dropped until restartPreview sets it again. The camera
 * opens only through startCamera. While the item overlay exists, frames are saved and searched
 * instead of decoded, and gallery pictures are decoded on the same thread.
 */
package com.galtevik.scanner.ui

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.Z.core.config.AdManager
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.ad.AdConfig2
import com.galtevik.scanner.function.item.ItemResultActivity
import com.galtevik.scanner.function.preview.ResultStyles
import com.galtevik.scanner.function.result.ResultViewUtils
import com.galtevik.scanner.permissions.EasyPermissionsHandler
import com.galtevik.scanner.permissions.PermissionCallback
import com.galtevik.scanner.permissions.PermissionHandler
import com.galtevik.scanner.ui.widget.GuideDialog
import com.galtevik.scanner.ui.widget.MySurfaceView
import com.galtevik.scanner.ui.widget.ScanItemLoadingAnimationView
import com.galtevik.scanner.utils.BitmapUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.client.android.AmbientLightManager
import com.google.zxing.client.android.CaptureActivity
import com.google.zxing.client.android.IntentSource
import com.google.zxing.client.android.camera.FrontLightMode
import com.google.zxing.client.android.camera.CameraManager
import com.google.zxing.client.android.history.HistoryManager
import com.google.zxing.client.android.DarknessSampler
import com.google.zxing.client.android.ImagePicker
import com.google.zxing.common.HybridBinarizer
import pub.devrel.easypermissions.EasyPermissions

/**
 * The CAPTURE tab: the camera preview, decoding of its frames one at a time on a background
 * thread (a miss asks for the next frame), and on a hit the history entry and the result with the
 * actions of its type. Without the camera permission the tab stays without a preview. Its item
 * control sends the next frame to the product image search; its gallery control decodes a picked
 * picture's code (or, while item scanning, searches the picture).
 */
@Suppress("DEPRECATION")
class CaptureFragment : Fragment(), SurfaceHolder.Callback, Camera.PreviewCallback,
    SectionsPagerAdapter.KeyHandler, CaptureActivity, PermissionCallback,
    EasyPermissions.PermissionCallbacks {

    /**
     * This is lazy because requireContext only works once the fragment is attached. The
     * application context keeps the manager from holding the activity.
     */
    val cameraManager: CameraManager by lazy { CameraManager(requireContext().applicationContext) }
    var focusView: View? = null
        private set

    private val historyManager by lazy { HistoryManager(requireContext()) }
    private val permissionHandler: PermissionHandler = EasyPermissionsHandler()
    /**
     * Runs on the main thread, where handleUiMessage receives the darkness messages and Runnables
     * handle results and preview restarts.
     */
    private val uiHandler = Handler(Looper.getMainLooper(), ::handleUiMessage)
    /**
     * decodeThread and decodeHandler exist from onCreate until onDestroy, and all work with reader
     * happens on this thread.
     */
    private var decodeThread: HandlerThread? = null
    private var decodeHandler: Handler? = null
    /**
     * Used by the camera loop. setHints and every decode run on the decode thread, so those calls
     * never overlap.
     */
    private val reader = MultiFormatReader()
    private val lightManager = AmbientLightManager()
    private val darknessSampler = DarknessSampler()
    private val source = IntentSource.NONE
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * True only between restartPreview and the next handled result or onPause. Frames and results
     * that arrive while it is false are dropped.
     */
    private var scanning = false
    private var permissionAsked = false

    private var resultView: View? = null
    private var resultTypeIcon: ImageView? = null
    private var resultType: TextView? = null
    private var resultImage: ImageView? = null
    private var resultText: TextView? = null
    private var resultButtons: ViewGroup? = null
    private var detectingContainer: ViewGroup? = null
    /** Shown over the preview while item scanning, from the item control until the search opens. */
    private var detectingView: ScanItemLoadingAnimationView? = null

    /**
     * Always posted through restartPreviewAfterDelay, so at most one restart is pending. The
     * autofocus callback is empty, so focusing is only triggered and its outcome is ignored.
     */
    private val restartPreview = Runnable {
        resultView?.visibility = View.GONE
        scanning = true
        cameraManager.requestPreviewFrame(this)
        cameraManager.autoFocus { _, _ -> }
        focusView?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 1f, 0f).setDuration(FOCUS_ANIMATION_MS).apply {
                addListener(FocusViewAnimatorListener(this@CaptureFragment))
            }.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The decode thread lives for the fragment's whole life rather than its view's, and it is
        // stopped only in onDestroy.
        decodeThread = HandlerThread("decode").also {
            it.start()
            decodeHandler = Handler(it.looper)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_capture, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val surfaceView = view.findViewById<MySurfaceView>(R.id.preview_view)
        surfaceView.holder.addCallback(this)
        surfaceView.viewTreeObserver.addOnPreDrawListener(CutoutPreDrawListener(surfaceView))
        val scanFrame = view.findViewById<View>(R.id.scan_frame)
        scanFrame.viewTreeObserver.addOnPreDrawListener(CameraPointPreDrawListener(scanFrame, this))
        focusView = view.findViewById(R.id.focus_view)
        resultView = view.findViewById(R.id.result_view)
        resultTypeIcon = view.findViewById(R.id.result_type_icon)
        resultType = view.findViewById(R.id.result_type)
        resultImage = view.findViewById(R.id.result_image)
        resultText = view.findViewById(R.id.result_text)
        resultButtons = view.findViewById(R.id.result_buttons)
        detectingContainer = view.findViewById(R.id.detecting_container)
        view.findViewById<View>(R.id.scan_item).setOnClickListener { scanItem() }
        view.findViewById<View>(R.id.gallery).setOnClickListener { ImagePicker.pickImage(this) }
    }

    /** The item-scan tutorial comes first, once (its got-it button, its only way out, sets the flag). */
    private fun scanItem() {
        if (!ScannerPrefs.isScanItemEnabled()) {
            // The dismiss listener calls scanItem again, so item scanning starts as soon as the
            // tutorial closes.
            return GuideDialog(requireContext()).apply { setOnDismissListener { scanItem() } }.show()
        }
        val container = detectingContainer ?: return
        if (detectingView != null) return
        detectingView = (layoutInflater.inflate(R.layout.capture_detecting, container, false) as ScanItemLoadingAnimationView).apply {
            // When the overlay reports through its loading listener, the overlay is removed and
            // normal decoding resumes.
            loadingListener = ScanItemLoadingAnimationView.LoadingListener {
                stopItemScan()
                restartPreviewAfterDelay(0L)
            }
            setProgress(0)
            container.addView(this)
        }
        // Restarting the preview routes the next frame to keepFrame, since detectingView is now
        // set.
        restartPreviewAfterDelay(0L)
    }

    /** Removing the overlay hides it and stops its animation (onDetachedFromWindow). */
    private fun stopItemScan() {
        detectingContainer?.removeView(detectingView)
        detectingView = null
    }

    private fun searchItem(imagePath: String) {
        // The overlay is removed first, so frames after this go back to decoding.
        stopItemScan()
        ItemResultActivity.launchWithImage(context, imagePath)
    }

    override fun onResume() {
        super.onResume()
        if (permissionHandler.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            startCamera()
        } else if (!permissionAsked) {
            // Asked once per visit; a refusal leaves the tab without a preview.
            permissionAsked = true
            permissionHandler.requestPermissions(this, this, getString(R.string.capture_camera_rationale),
                REQUEST_CAMERA, Manifest.permission.CAMERA)
        }
    }

    override fun onPause() {
        // Dropping every pending UI post cancels queued restarts and result handling. With
        // scanning false, results still coming from the decode thread are ignored.
        uiHandler.removeCallbacksAndMessages(null)
        scanning = false
        lightManager.stop(requireContext())
        cameraManager.closeDriver()
        super.onPause()
    }

    override fun onDestroy() {
        // quitSafely handles messages that are already due before stopping and drops delayed ones.
        decodeThread?.quitSafely()
        super.onDestroy()
    }

    /** Opens the camera once the tab is resumed, the permission given and the surface there. */
    private fun startCamera() {
        // Called from surfaceCreated, onResume and onPermissionsGranted. Whichever call comes last
        // passes every check and opens the camera, and isOpen keeps a second call from reopening
        // it.
        val holder = surfaceHolder ?: return
        if (!isResumed || cameraManager.isOpen() ||
            !permissionHandler.hasPermissions(requireContext(), Manifest.permission.CAMERA)) return
        try {
            cameraManager.openDriver(holder)
        } catch (e: Exception) {
            Log.w(TAG, "Camera not available", e)
            // A failed open is closed again, so the next attempt starts from a released camera.
            cameraManager.closeDriver()
            return
        }
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to decodeFormats())
        // Hints are set on the decode thread, so they cannot change under a decode already running
        // there.
        decodeHandler?.post { reader.setHints(hints) }
        lightManager.start(requireContext())
        lightManager.setTorchController(cameraManager)
        cameraManager.startPreview()
        // A result still on screen after a resume stays shown instead of scanning restarting
        // behind it.
        if (resultView?.visibility != View.VISIBLE) restartPreviewAfterDelay(0L)
    }

    /** The formats the settings turn on (preferences_decode_*); each is on until turned off. */
    private fun decodeFormats(): Set<BarcodeFormat> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // For example, with only preferences_decode_QR turned off, every listed format except
        // QR_CODE is allowed. A key that was never written counts as on.
        return DECODE_FORMATS.filterKeys { prefs.getBoolean(it, true) }.values.flatten().toSet()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The holder is kept for startCamera, which may run later once the fragment is resumed and
        // has the permission.
        surfaceHolder = holder
        startCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        val size = cameraManager.previewSize
        // The frame size comes from the camera manager. Frames that arrive before a size is known,
        // or while scanning is off, are dropped.
        if (!scanning || data == null || size == null) return
        // While the item overlay exists, the frame is saved for the product search and never
        // decoded.
        if (detectingView != null) return keepFrame(data, size.x, size.y)
        decodeHandler?.post { decode(data, size.x, size.y) }
    }

    /** Item scanning: the frame is kept upright as a JPEG in the app's files, then searched for. */
    private fun keepFrame(data: ByteArray, width: Int, height: Int) {
        // Progress shows half when the frame is taken, and the save runs on the decode thread
        // instead of the UI thread.
        detectingView?.setProgress(50)
        decodeHandler?.post {
            val path = BitmapUtils.saveFile(frameBitmap(data, width, height), false)
            // The overlay may have been dismissed during the save, so the search only starts if it
            // still exists.
            uiHandler.post { if (detectingView != null) searchItem(path) }
        }
    }

    /**
     * The NV21 frame in colour, turned as the preview shows it (see [turned]): each 2x2 block of
     * luma shares the V, U pair after the luma plane.
     */
    private fun frameBitmap(data: ByteArray, width: Int, height: Int): Bitmap {
        val pixels = IntArray(width * height) { j ->
            val i = turned(j, width, height)
            val y = data[i].toInt() and 0xff
            // Row and column are halved to find the block's pair. In a 640 by 480 frame, luma
            // index 641 (row 1, column 1) and index 0 both read V at 307200 and U just after it.
            val uv = width * height + i / width / 2 * width + (i % width and 1.inv())
            val v = (data[uv].toInt() and 0xff) - 128
            val u = (data[uv + 1].toInt() and 0xff) - 128
            // Each channel is clamped to 0..255. For example, y 100 with v 50 and u 0 gives red
            // 170, green 64 and blue 100.
            Color.rgb((y + 1.402f * v).toInt().coerceIn(0, 255), (y - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
                (y + 1.772f * u).toInt().coerceIn(0, 255))
        }
        // Width and height swap because the picture is turned, so a 640 by 480 frame becomes a
        // bitmap 480 wide and 640 tall.
        return Bitmap.createBitmap(pixels, height, width, Bitmap.Config.ARGB_8888)
    }

    /**
     * The preview is shown turned 90° clockwise (the app is portrait, the sensor landscape): pixel [j]
     * of the shown picture, [height] wide and [width] tall, is this index of the sensor's frame.
     */
    private fun turned(j: Int, width: Int, height: Int) = (height - 1 - j % height) * width + j / height

    /** On the decode thread: a hit goes to handleDecode, a miss asks for the next frame. */
    private fun decode(data: ByteArray, width: Int, height: Int) {
        // The darkness check sees the raw frame and reports to the UI thread as MSG_DARKNESS.
        darknessSampler.sample(data, width, height, uiHandler, MSG_DARKNESS)
        // zxing gets the upright picture. With width 640 and height 480, shown index 0 reads
        // sensor index 306560, the start of the sensor's last row.
        val shown = ByteArray(width * height) { data[turned(it, width, height)] }
        // Data and crop both use the turned size, height wide and width tall, with no offset and
        // no mirroring.
        val source = PlanarYUVLuminanceSource(shown, height, width, 0, 0, height, width, false)
        val rawResult = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        } finally {
            // reset runs after every attempt, hit or miss, so nothing from one frame carries into
            // the next.
            reader.reset()
        }
        if (rawResult == null) {
            // A miss asks for another frame only if scanning is still on, so a pause or a shown
            // result ends the loop.
            uiHandler.post { if (scanning) cameraManager.requestPreviewFrame(this) }
            return
        }
        val barcode = Bitmap.createBitmap(source.renderThumbnail(), 0, source.thumbnailWidth,
            source.thumbnailWidth, source.thumbnailHeight, Bitmap.Config.ARGB_8888)
        uiHandler.post { handleDecode(rawResult, barcode) }
    }

    private fun handleDecode(rawResult: Result, barcode: Bitmap) {
        val activity = activity
        // Only the first hit after a restart is handled. Later hits, and any that arrive after the
        // fragment detaches, are dropped.
        if (!scanning || activity == null) return
        scanning = false
        val resultHandler = ResultViewUtils.makeResultHandler(activity, rawResult)
        historyManager.addHistoryItem(rawResult, resultHandler)
        // Continuous scanning records the hit, shows its text briefly and scans again after
        // BULK_MODE_SCAN_DELAY_MS, with no result view and no ad.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_CONTINUOUS_SCANNING, false)) {
            Toast.makeText(activity, resultHandler.displayContents, Toast.LENGTH_SHORT).show()
            restartPreviewAfterDelay(BULK_MODE_SCAN_DELAY_MS)
            return
        }
        // With ads on, the interstitial unit (ad14; loadNative asks for the interstitial types,
        // mode 4) comes first: the listener shows it on fill and the result on close or failure.
        val adListener = DecodeAdListener(this, ScanResult(rawResult, resultHandler), barcode)
        // PurchaseRepository turns this flag off while any verified product is owned. Premium
        // users therefore go straight to the listener's failure path and see the result without an
        // ad.
        if (!ScannerPrefs.isNajEnabled) return adListener.onError2("no need ad")
        AdManager.getInstance().createLoader(AdConfig2.AdUnitIds.ad14Id).setPlacement("scan_result")
            .loadNative(activity).setListener(adListener).load(activity)
    }

    /** The result view: type, the code's image, its text and the actions of its type. */
    fun showDecodeResult(scanResult: ScanResult, barcode: Bitmap) {
        val resultView = resultView ?: return
        val handler = scanResult.resultHandler
        val style = ResultStyles.getStyle(handler.type)
        resultTypeIcon?.setImageResource(style.iconId)
        resultType?.text = style.name
        resultImage?.setImageBitmap(barcode)
        resultText?.text = handler.displayContents
        // Buttons from the previous result are removed before this result's buttons are added.
        resultButtons?.removeAllViews()
        // Each button captures its own index, so a press reaches handleButtonPress with the
        // position of its label.
        for (index in 0 until handler.buttonCount) {
            resultButtons?.addView(Button(resultView.context).apply {
                setText(handler.getButtonText(index))
                setOnClickListener { handler.handleButtonPress(index) }
            })
        }
        resultView.visibility = View.VISIBLE
    }

    override fun restartPreviewAfterDelay(delayMs: Long) {
        // Removing the pending restart first means the latest delay wins: a 0 ms restart from the
        // item control replaces a pending 1000 ms bulk-mode restart.
        uiHandler.removeCallbacks(restartPreview)
        uiHandler.postDelayed(restartPreview, delayMs)
    }

    /** Back on a shown result scans again (the tab's source is the app itself: NONE). */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns false and leaves the key to others unless back is pressed while a result is
        // shown.
        if (keyCode != KeyEvent.KEYCODE_BACK || resultView?.visibility != View.VISIBLE) return false
        // The source's ordinal is looked up in IntentSourceSwitchMap, and only a lookup of 4
        // restarts scanning and consumes the key.
        return when (IntentSourceSwitchMap.`$SwitchMap$com$google$zxing$client$android$IntentSource`[source.ordinal]) {
            4 -> {
                restartPreviewAfterDelay(0L)
                true
            }
            else -> false
        }
    }

    /** Dark frames (DarknessSampler) turn the torch on in AUTO front-light mode. */
    private fun handleUiMessage(msg: Message): Boolean {
        val context = context ?: return true
        if (msg.what == MSG_DARKNESS && msg.arg1 == 1 &&
            FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(context)) == FrontLightMode.AUTO) {
            cameraManager.setTorch(true)
        }
        return true
    }

    /** The gallery's picked picture: its code is shown as a camera hit is; none gives a message. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When no path resolves, nothing happens.
        val path = ImagePicker.resolveImagePath(requireActivity(), requestCode, resultCode, data) ?: return
        if (detectingView != null) return searchItem(path)
        // Hints are read here on the UI thread, while the picture is loaded and decoded on the
        // decode thread.
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to decodeFormats())
        decodeHandler?.post {
            // decodeFile gives null for an unreadable file, which ends with the same message as a
            // picture that holds no code.
            val picture = BitmapFactory.decodeFile(path)
            val rawResult = picture?.let { decodePicture(it, hints) }
            uiHandler.post {
                if (rawResult == null) return@post Toast.makeText(activity, R.string.capture_no_code, Toast.LENGTH_SHORT).show()
                // handleDecode ignores hits while scanning is off. It is therefore turned on for a
                // picked picture, even when the camera is paused or a result is shown.
                scanning = true
                handleDecode(rawResult, picture)
            }
        }
    }

    private fun decodePicture(picture: Bitmap, hints: Map<DecodeHintType, Any>): Result? {
        val pixels = IntArray(picture.width * picture.height)
        picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
        val source = RGBLuminanceSource(picture.width, picture.height, pixels)
        return try {
            // A fresh reader decodes the picture with its own hints and leaves the camera reader's
            // state untouched.
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints)
        } catch (e: ReaderException) {
            null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // A grant opens the camera at once if the surface already exists; otherwise surfaceCreated
        // opens it.
        startCamera()
    }

    /**
     * Nothing happens here, and a later resume with the permission granted opens the camera.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    companion object {
        private const val TAG = "CaptureFragment"
        private const val REQUEST_CAMERA = 101
        private const val MSG_DARKNESS = 1
        private const val FOCUS_ANIMATION_MS = 800L
        private const val BULK_MODE_SCAN_DELAY_MS = 1000L
        private const val KEY_CONTINUOUS_SCANNING = "preferences_continuous_scanning"

        private val DECODE_FORMATS = mapOf(
            "preferences_decode_1D_product" to listOf(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED),
            "preferences_decode_1D_industrial" to listOf(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR),
            "preferences_decode_QR" to listOf(BarcodeFormat.QR_CODE),
            "preferences_decode_Data_Matrix" to listOf(BarcodeFormat.DATA_MATRIX),
            "preferences_decode_Aztec" to listOf(BarcodeFormat.AZTEC),
            "preferences_decode_PDF417" to listOf(BarcodeFormat.PDF_417)
        )
    }
}

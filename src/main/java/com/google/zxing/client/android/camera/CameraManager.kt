/*
 * Runs the camera in a fixed order. openDriver opens and configures the camera, startPreview
 * starts frames, and autoFocus and requestPreviewFrame act only while previewing. stopPreview and
 * closeDriver then release it. Every call holds the manager's lock and returns quietly when the
 * camera is closed or not previewing, so a call out of order does nothing rather than fail.
 * previewSize is set only between openDriver and closeDriver.
 */
package com.google.zxing.client.android.camera

import android.content.Context
import android.graphics.Point
import android.hardware.Camera
import android.preference.PreferenceManager
import android.view.SurfaceHolder
import java.io.IOException

/**
 * The capture screen's camera manager: opens the back camera, shows its preview on a surface,
 * hands the next preview frame (NV21) to a callback on request and switches the torch, which
 * FrontLightMode ON turns on at open and AmbientLightManager drives in AUTO.
 */
@Suppress("DEPRECATION")
class CameraManager(private val context: Context) {

    /** Where the scan window starts on screen; CameraPointPreDrawListener sets it after layout. */
    var previewOffset: Point = Point()

    /** The size of the preview frames, once the camera is open. */
    var previewSize: Point? = null
        private set

    private var camera: Camera? = null
    private var previewing = false

    @Synchronized
    fun isOpen(): Boolean = camera != null

    @Synchronized
    @Throws(IOException::class)
    fun openDriver(holder: SurfaceHolder) {
        // Calling again while open reuses the same camera and only reapplies the surface and
        // settings.
        val theCamera = camera ?: (Camera.open() ?: throw IOException("No back-facing camera"))
        camera = theCamera
        theCamera.setPreviewDisplay(holder)
        // The app is portrait, the sensor landscape.
        theCamera.setDisplayOrientation(90)
        // Changes to these parameters take effect only when they are assigned back to the camera
        // below.
        val parameters = theCamera.parameters
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        theCamera.parameters = parameters
        // Preview frames keep the sensor's landscape size; the display orientation turns only what
        // is shown on screen.
        previewSize = parameters.previewSize.let { Point(it.width, it.height) }
        val mode = FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(context))
        // AUTO and OFF both open with the torch off.
        setTorch(mode == FrontLightMode.ON)
    }

    @Synchronized
    fun startPreview() {
        val theCamera = camera ?: return
        if (!previewing) {
            theCamera.startPreview()
            previewing = true
        }
    }

    /** Focuses once; the callback hears whether it succeeded. */
    @Synchronized
    fun autoFocus(callback: Camera.AutoFocusCallback) {
        if (previewing) camera?.autoFocus(callback)
    }

    /** The next preview frame goes to [callback], once. */
    @Synchronized
    fun requestPreviewFrame(callback: Camera.PreviewCallback) {
        if (previewing) camera?.setOneShotPreviewCallback(callback)
    }

    @Synchronized
    fun stopPreview() {
        val theCamera = camera ?: return
        if (previewing) {
            // Clearing the one-shot callback first keeps a pending frame request from firing after
            // the stop.
            theCamera.setOneShotPreviewCallback(null)
            theCamera.stopPreview()
            previewing = false
        }
    }

    @Synchronized
    fun closeDriver() {
        // Preview stops before the release, and previewSize is cleared so no size outlives the
        // camera.
        stopPreview()
        camera?.release()
        camera = null
        previewSize = null
    }

    /** Torch on or off, where the camera has a flash. */
    @Synchronized
    fun setTorch(on: Boolean) {
        val theCamera = camera ?: return
        val parameters = theCamera.parameters
        val modes = parameters.supportedFlashModes ?: return
        val mode = if (on) {
            // Prefers torch mode and falls back to flash-on; with neither supported, the call
            // changes nothing.
            listOf(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON).firstOrNull { it in modes }
        } else {
            Camera.Parameters.FLASH_MODE_OFF.takeIf { it in modes }
        }
        // Parameters are written back only when the flash mode actually changes.
        if (mode != null && mode != parameters.flashMode) {
            parameters.flashMode = mode
            theCamera.parameters = parameters
        }
    }
}

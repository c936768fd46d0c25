/*
 * Listens to the light sensor between start and stop. Each reading goes to the optional listener
 * and, in AUTO front-light mode with a torch controller set, switches the torch. When a sensor was
 * registered, stop clears the listener and the torch controller too, so setTorchController is
 * needed again after a restart.
 */
package com.google.zxing.client.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.preference.PreferenceManager
import com.google.zxing.client.android.camera.FrontLightMode
import com.google.zxing.client.android.camera.CameraManager

/**
 * Reads the ambient light sensor to switch the torch in AUTO front-light mode and to report each
 * reading to an optional listener.
 */
class AmbientLightManager : SensorEventListener {

    private var torchController: CameraManager? = null
    private var lightSensor: Sensor? = null
    private var frontLightMode: FrontLightMode? = null
    private var listener: OnLightChangedListener? = null

    @JvmOverloads
    fun start(context: Context, listener: OnLightChangedListener? = null) {
        this.listener = listener
        // The front-light preference is read again at each start, so a changed setting applies
        // from the next start.
        frontLightMode = FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(context))
        // Registers only when something would use the readings; otherwise lightSensor stays null.
        if (frontLightMode == FrontLightMode.AUTO || this.listener != null) {
            val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val localLightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
            if (localLightSensor != null) {
                sensorManager.registerListener(this, localLightSensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
            // Null when the device has no light sensor, which also makes stop skip its work.
            lightSensor = localLightSensor
        }
    }

    fun stop(context: Context) {
        listener = null
        // Without a registered sensor there is nothing to unregister, and torchController is kept.
        if (lightSensor != null) {
            val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorManager.unregisterListener(this)
            torchController = null
            lightSensor = null
        }
    }

    /**
     * Used only while the mode is AUTO; it may be set before or after start.
     */
    fun setTorchController(torchController: CameraManager?) {
        this.torchController = torchController
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // For a light sensor, values[0] is the illuminance in lux.
        val lux = sensorEvent.values[0]
        // Every reading reaches the listener in any mode; isDark uses the same 45 lux limit that
        // turns the torch on.
        listener?.onLightChanged(lux, lux <= TOO_DARK_LUX)
        // Hysteresis: the torch turns on at 45 lux or less and off at 450 or more. Readings in
        // between leave it unchanged, so it does not flicker around a single threshold.
        if (torchController != null && frontLightMode == FrontLightMode.AUTO) {
            // Example: readings of 30, 200 and then 500 lux turn the torch on, leave it on, and
            // then turn it off.
            if (lux <= TOO_DARK_LUX) {
                torchController?.setTorch(true)
            } else if (lux >= BRIGHT_ENOUGH_LUX) {
                torchController?.setTorch(false)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // do nothing
    }

    interface OnLightChangedListener {
        fun onLightChanged(lux: Float, isDark: Boolean)
    }
    companion object {
        private const val BRIGHT_ENOUGH_LUX = 450.0f

        private const val TOO_DARK_LUX = 45.0f
    }

}

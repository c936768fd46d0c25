/*
 * Adjusts window flags and layout for screens with a notch or display cutout. Public calls add
 * translucent bars, switch to short-edge cutout mode, or pick a device-specific routine by
 * matching Build.BRAND. Each routine first probes the device, through a system property,
 * reflection or a package-manager feature, and only then adds flags or records a detected notch
 * and height in the shared notchDetected and notchHeight fields. Any reflection failure is caught
 * and ignored, so on devices without these hooks the calls do nothing.
 */
package com.galtevik.scanner.utils

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import com.android.absbase.AppContext
import com.android.absbase.utils.ScreenUtils

object NotchHelper {

    private var notchHeight: Int = 0
    private var notchDetected = false
    private val notchStatusKey = "display_notch_status"

    /**
     * Read once when the object is first initialized; a missing setting or any exception leaves it
     * at 0.
     */
    private val notchStatus: Int = try {
        Settings.Secure.getInt(AppContext.getAppContext().getContentResolver(),
            notchStatusKey, 0)
    } catch (e: Exception) {
        0
    }

    /**
     * Flag passed to addHwFlags on the reflected layout-params wrapper.
     */
    private val hwNotchFlag: Int = 0x00010000

    /**
     * Translucent status navigation bar. 透明状态栏和导航栏
     */
    fun setTranslucentBars(window: Window?) {
        if (window == null) return

        // Translucent flags are added only on API 26 and above; older versions are left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    /**
     * 使用刘海屏模式
     */
    @TargetApi(28)
    fun enableCutoutMode(window: Window?) {
        if (window == null) return

        val layoutParams = window.getAttributes()
        layoutParams?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        // The attributes must be set back on the window for the new cutout mode to apply.
        window.setAttributes(layoutParams)
    }

    fun applyNotchAdaptation(window: Window?) {
        val name = Build.BRAND
        // Matching ignores case and the first matching branch wins; brands matching none of them
        // are left unchanged.
        when {
            name.contains("xiaomi", true) -> applyMiuiNotch(window)
            name.contains("oppo", true) -> applyOppoNotch()
            name.contains("vivo", true) -> applyVivoNotch()
            (name.contains("huaWei", true) || name.contains("honor", true)) -> {
                applyHuaweiNotch(window)
            }
            else -> {}
        }
    }

    private fun applyMiuiNotch(window: Window?) {
        // The extra flags are applied only when the property reads exactly 1; a missing property
        // gives 0.
        if (SystemPropertyUtils.getInt("ro.miui.notch", 0) == 1) {
            applyMiuiExtraFlags(window)
        }
    }

    private fun applyHuaweiNotch(window: Window?) {
        if (hasHuaweiNotch(AppContext.getAppContext())) {
            applyHuaweiFlags(window)
        }
    }

    private fun applyOppoNotch() {
        if (hasOppoNotch(AppContext.getAppContext())) {
            notchDetected = true
            // Stored as a fixed pixel value, while the branch below converts 27 dp to pixels for
            // the current density.
            notchHeight = 80
        }
    }

    private fun applyVivoNotch() {
        if (hasVivoNotch(AppContext.getAppContext())) {
            notchDetected = true
            notchHeight = ScreenUtils.dpToPx(27f)
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun applyHuaweiFlags(window: Window?) {
        if (window == null) return

        try {
            val layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams::class.java)
            // The wrapper is built from the window's current attributes, and the flag is added
            // through it.
            val layoutParamsExObj = con.newInstance(window.attributes)
            val method = layoutParamsExCls.getMethod("addHwFlags", Int::class.java)
            method.invoke(layoutParamsExObj, hwNotchFlag)
        } catch (e: Exception) {
        }

    }

    private fun hasHuaweiNotch(context: Context): Boolean {
        try {
            val loader = context.classLoader
            val hwUtilClazz = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = hwUtilClazz.getMethod("hasNotchInScreen")
            // hasNotchInScreen is called as a static method, so the class object passed as
            // receiver is not used; any failure, including a missing class, yields false.
            return get.invoke(hwUtilClazz) as Boolean
        } catch (e: Exception) {
            return false
        }
    }

    private fun hasVivoNotch(context: Context): Boolean {
        try {
            val loader = context.classLoader
            val ftFeatureClazz = loader.loadClass("android.util.FtFeature")
            val get = ftFeatureClazz.getMethod("isFeatureSupport", Int::class.java)
            // Same static reflective pattern as the check above, querying one feature id; absent
            // classes or methods return false.
            return get.invoke(ftFeatureClazz, 0x00000020) as Boolean
        } catch (e: Exception) {
            return false
        }
    }

    private fun hasOppoNotch(context: Context): Boolean {
        try {
            // Detection depends only on the package manager reporting this system feature.
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        } catch (e: Exception) {
            return false
        }
    }

    private fun applyMiuiExtraFlags(window: Window?) {
        if (window == null) return

        try {
            // Extra window flags that let MIUI lay the window out into the notch area
            val add = Window::class.java.getMethod("addExtraFlags", Int::class.java)
            add.invoke(window, (0x00000100 or 0x00000200 or 0x00000400))
        } catch (e: Exception) {
        }
    }

}

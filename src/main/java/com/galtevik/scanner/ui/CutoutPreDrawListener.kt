/*
 * Sizes a view to the screen on its first pre-draw, treating devices with a display cutout
 * differently. If a cutout is found, the view gets new layout params of its parent's type, sized
 * to the full screen width and display height. Otherwise, only the width of its existing params is
 * set to the screen width. Cutout detection uses the platform insets on API 28 and up when they
 * are available. Otherwise it falls back to one vendor check chosen by ROM name, and any failure
 * counts as no cutout.
 */
package com.galtevik.scanner.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import java.lang.reflect.Method
import com.android.absbase.AppContext
import com.android.absbase.utils.ScreenUtils as LayoutUtils
import com.galtevik.scanner.utils.NotchUtils
import com.galtevik.scanner.utils.RomUtils

internal class CutoutPreDrawListener(private val view: View) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removed before any work, so the resize happens only once.
        view.viewTreeObserver?.removeOnPreDrawListener(this)
        val context = view.context
        val hasCutout = this.hasCutout(context)
        if (hasCutout) {
            val parent = view.parent
            // The specific layouts come before the generic ViewGroup case because they are
            // ViewGroup subclasses. Fresh params drop any margins, gravity, rules or constraints
            // the view had before.
            val params = when (parent) {
                is LinearLayout -> {
                    LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }
                is RelativeLayout -> {
                    RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }
                is FrameLayout -> {
                    FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }
                is ConstraintLayout -> {
                    ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }
                is ViewGroup -> {
                    ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }
                else -> {
                    null
                }
            }
            // The MATCH_PARENT values are overwritten with pixel sizes: screen width, and display
            // height taken from the application context.
            params?.width = LayoutUtils.screenWidth()
            params?.height = LayoutUtils.displayMetrics(AppContext.context).heightPixels
            view.layoutParams = params
        } else {
            // Without a cutout, the height and other fields of the existing params stay unchanged.
            view.layoutParams?.width = LayoutUtils.screenWidth()
        }
        // Returning false cancels this drawing pass.
        return false
    }

    private fun hasCutout(context: Context): Boolean {
        return try {
            // When the platform supplies cutout rects, their count alone decides, e.g. an empty
            // list gives false with no vendor check. Null insets, as before the view is attached,
            // fall through to the ROM checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && view.rootWindowInsets?.displayCutout?.boundingRects != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (view.rootWindowInsets?.displayCutout?.boundingRects?.size ?: 0) > 0) {
                    return true
                }
                return false
            }
            when {
                // The first ROM name that matches decides; unknown ROMs report no cutout.
                RomUtils.isRom("MIUI") -> {
                    // A non-Activity context, such as the application context, yields false.
                    context is Activity && NotchUtils.hasNotch(context)
                }
                RomUtils.isRom("EMUI") -> {
                    huaweiHasNotch(context)
                }
                RomUtils.isRom("OPPO") -> {
                    context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
                }
                RomUtils.isRom("VIVO") -> {
                    vivoHasNotch(context)
                }
                else -> false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Looks up FtFeature through the context's class loader and calls its static isFeatureSupport
     * with the flag shown. Passing the class as the receiver is harmless for a static method.
     */
    private fun vivoHasNotch(context: Context): Boolean {
        return try {
            val camCl: ClassLoader = context.classLoader
            val newPerLoad = camCl.loadClass("android.util.FtFeature")
            //获取FtFeature的方法
            val getFeat: Method = newPerLoad.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            getFeat.invoke(newPerLoad, 0x20) as Boolean
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Calls the static hasNotchInScreen on HwNotchSizeUtil by reflection. A null class loader
     * throws inside the try and so yields false.
     */
    private fun huaweiHasNotch(context: Context): Boolean {
        return try {
            val loader = context.classLoader
            val newPerLoad: Class<*> = loader!!.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method: Method = newPerLoad.getMethod("hasNotchInScreen")
            method.invoke(newPerLoad) as Boolean
        } catch (e: Throwable) {
            false
        }
    }
}

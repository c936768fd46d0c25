package com.android.absbase.utils

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.android.absbase.AppContext
import java.util.Locale

/**
 * Screen sizes and unit conversions from the application's display metrics, plus a few device
 * facts (country, network, memory class).
 */
object ScreenUtils {

    private val metrics: DisplayMetrics
        get() = AppContext.getAppContext().resources.displayMetrics

    @JvmStatic
    fun dpToPxFloat(dp: Float): Float = dp * metrics.density

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dpToPxFloat(dp) + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float) = dpToPx(dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Float) = dpToPx(context, dp)

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun getScreenHeightDp(): Int = (metrics.heightPixels / metrics.density).toInt()

    @JvmStatic
    fun screenWidth() = getScreenWidth()

    @JvmStatic
    fun screenWidthPx() = getScreenWidth()

    /** The whole display's metrics, system bars and cutout included. */
    @JvmStatic
    fun displayMetrics(context: Context): DisplayMetrics = DisplayMetrics().also {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(it)
    }

    @JvmStatic
    fun screenHeightPx() = getScreenHeight()

    @JvmStatic
    fun screenWidthDp(): Int = (metrics.widthPixels / metrics.density).toInt()

    /** The SIM's country code in upper case, else the locale's region. */
    @JvmStatic
    fun getCountry(context: Context): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val sim = telephony?.simCountryIso
        return if (sim.isNullOrEmpty()) getRegion(context) else sim.uppercase(Locale.US)
    }

    /** The region of the default locale, e.g. "US". */
    @JvmStatic
    fun getRegion(context: Context): String? = Locale.getDefault().country

    /** The active network's type name ("WIFI", "MOBILE"...), or "none". */
    @JvmStatic
    fun getNetworkName(context: Context): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return connectivity?.activeNetworkInfo?.typeName ?: "none"
    }

    @JvmStatic
    fun isLowEndDevice(): Boolean {
        val am = AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.isLowRamDevice
    }
}

/*
 * Stateless helpers that read from the Context or android.os.Build on every call and keep nothing
 * between calls.
 */
package com.sdk.statistics.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.Locale

object DeviceInfo {
    /**
     * Null when the secure setting has no value.
     */
    fun getAndroidId(context: Context): String? =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * A failed package lookup and a null versionName both give "".
     */
    fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: Exception) {
        0
    }

    /**
     * The device's model, system and locale, reported once per install.
     */
    fun collectDeviceInfo(context: Context): HashMap<String, Any?> {
        val metrics = context.resources.displayMetrics
        return hashMapOf(
                "brand" to Build.BRAND,
                "model" to Build.MODEL,
                "osVersion" to Build.VERSION.RELEASE,
                "sdkInt" to Build.VERSION.SDK_INT,
                "language" to Locale.getDefault().language,
                "country" to Locale.getDefault().country,
                "screen" to "${metrics.widthPixels}x${metrics.heightPixels}")
    }
}

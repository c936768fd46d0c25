/*
 * Tells vendor ROMs apart by matching Build.MANUFACTURER and Build.BRAND against maker names, and
 * reads MIUI's notch property through reflection.
 */
package com.galtevik.scanner.utils

import android.app.Activity
import android.os.Build

/**
 * Which vendor ROM the device runs, told by its maker (MIUI on Xiaomi, EMUI on Huawei/Honor, and
 * the OPPO and VIVO ROMs on their own phones).
 */
object RomUtils {

    /**
     * Keys are upper case because isRom upper-cases its argument; maker names are matched ignoring
     * case.
     */
    private val romMakers = mapOf(
        "MIUI" to listOf("xiaomi"),
        "EMUI" to listOf("huawei", "honor"),
        "OPPO" to listOf("oppo"),
        "VIVO" to listOf("vivo")
    )

    fun isRom(name: String): Boolean {
        val makers = romMakers[name.uppercase()] ?: return false
        // Example: isRom("emui") looks up EMUI and is true when the brand is "HONOR", since it
        // contains "honor" ignoring case; an unknown name returns false.
        return makers.any { Build.MANUFACTURER.contains(it, true) || Build.BRAND.contains(it, true) }
    }

    /**
     * Whether a scan result may be shown when its ad fails: on these vendor ROMs, whose background
     * limits keep ad screens from opening.
     */
    fun shouldShowResultWithoutAd(): Boolean = romMakers.keys.any { isRom(it) }
}

/** MIUI's notch flag, the system property ro.miui.notch. */
object NotchUtils {

    fun hasNotch(activity: Activity): Boolean = try {
        val properties = Class.forName("android.os.SystemProperties")
        // The default is 0, so an unset property or any reflection failure gives false.
        properties.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            .invoke(null, "ro.miui.notch", 0) == 1
    } catch (e: Exception) {
        false
    }
}

/*
 * Wraps Umeng configuration and event calls. init configures Umeng with the app key, a country
 * from ScreenUtils, the phone device type and the push secret. It then records whether Umeng
 * reports itself initialized and applies the process-event, automatic page collection and
 * crash-catching settings. onEvent sends nothing until that recorded status is true.
 */
package com.sdk.vendor.umeng

import android.content.Context
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.ScreenUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengSdk {
    private val TAG = UmengSdk::class.java.name
    private var initialized: Boolean = false
        private set

    fun setLogEnabled(enabled: Boolean) {
        UMConfigure.setLogEnabled(enabled)
    }

    fun init(
        context: Context,
        appkey: String,
        pushSecret: String,
        processEvent: Boolean = false,
        catchUncaughtExceptions: Boolean = true
    ) {
        // Falls back to "unknown_country" when ScreenUtils returns null.
        val spCountry = ScreenUtils.getCountry(context) ?: "unknown_country"
        UMConfigure.init(
            context,
            appkey,
            spCountry,
            UMConfigure.DEVICE_TYPE_PHONE, pushSecret
        )
        // The status is read from UMConfigure rather than assumed, and the settings below are
        // still applied when it is false.
        initialized = UMConfigure.getInitStatus()
        if (!initialized) Logger.e(TAG, "umeng init failed")
        setProcessEvent(processEvent)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        setCatchUncaughtExceptions(catchUncaughtExceptions)
    }

    fun setProcessEvent(process: Boolean) {
        UMConfigure.setProcessEvent(process)
    }

    fun setCatchUncaughtExceptions(catchException: Boolean) {
        MobclickAgent.setCatchUncaughtExceptions(catchException)
    }

    fun onEvent(context: Context, event: String, map: Map<String, String>? = null) {
        if (!initialized) return
        // A null map uses the plain event overload; a non-null map, even an empty one, uses the
        // attribute overload.
        if (map != null) MobclickAgent.onEvent(context, event, map)
        else MobclickAgent.onEvent(context, event)
    }
}

/*
 * Opens an email app for feedback. DeviceInfo gathers device and app details once, and that text
 * is logged and placed at the end of the message body. The subject names feedbackAppName.
 * feedbackEmail and feedbackAppName must be set before sendFeedback, or the address and name stay
 * empty.
 */
package com.Z.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.android.absbase.AppContext
import com.android.absbase.helper.Logger
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.ScreenUtils

object FeedbackHelper {

    private val tag = FeedbackHelper::class.java.name

    @JvmStatic
    var feedbackEmail: String = ""
    @JvmStatic
    var feedbackAppName: String = "";

    /**
     * Built as ACTION_SEND, then switched to ACTION_SENDTO with a mailto URI, so only mailto
     * handlers match. NEW_TASK lets a non-activity context start it, and a failure to start is
     * printed and ignored.
     */
    @JvmStatic
    fun sendFeedback(context: Context) {
        val deviceInfo = DeviceInfo.getInstance(context).toString()
        Logger.Default.log(tag, deviceInfo)
        val subject = String.format("Feedback for %s", feedbackAppName)
        // Blank lines ahead of the device details leave room for the user's own text.
        val body = "\n\n\n" + "\n\n\n\n\n" + deviceInfo
        val uri = Uri.parse("mailto:$feedbackEmail")
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.action = Intent.ACTION_SENDTO
        intent.data = uri
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class DeviceInfo private constructor(context: Context) {

        companion object DeviceInfoFactory {
            /**
             * Cached for the process without locking; the first context passed fixes every value,
             * and later contexts are ignored.
             */
            private var deviceInfo: DeviceInfo? = null

            fun getInstance(context: Context): DeviceInfo {
                var instance = deviceInfo
                if (instance == null) {
                    instance = DeviceInfo(context)
                    deviceInfo = instance
                }
                return instance
            }
        }

        /**
         * Read once when the instance is created, so later changes on the device are not reflected
         * in the text.
         */
        private val network: String = ScreenUtils.getNetworkName(context)
        private val country: String = ScreenUtils.getCountry(context) ?: ""
        private val locale: String = AppInfoProvider.resolveId()
        private val model: String = Build.MODEL
        private val osVersion: String = Build.VERSION.RELEASE
        private val brand: String = Build.BRAND
        private val region: String = ScreenUtils.getRegion(context) ?: ""
        private val versionCode: Int = PackageUtils.getAppVersionCode(context)
        private val versionName: String = PackageUtils.getAppVersionName(context)

        override fun toString(): String {
            return "Package Name: ${AppContext.getAppPackageName()}" +
                    "\nCountry: $country" + "\nBrand: $brand" + "\nModel: $model" + "\nVersion: $versionName-$versionCode" +
                    "\nLocale: $locale" + "\nAndroid version: $osVersion"
        }
    }
}

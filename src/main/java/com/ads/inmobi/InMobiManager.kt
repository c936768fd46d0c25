/*
 * Initializes the InMobi SDK from an app key and supplies a ConfigHost.Provider that turns
 * placement types into InMobi ad loaders. The host asks getSizes for the format codes a placement
 * type allows, then passes one of those codes to createSession to get a banner, interstitial,
 * native or fullscreen loader. inited records whether init got as far as the SDK call.
 */
package com.ads.inmobi

import android.app.Activity
import android.content.Context
import com.Z.core.StubConfig
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.DebugUtils
import com.inmobi.ads.rendering.InMobiAdActivity
import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject

object InMobiManager {
    @JvmField val instance = this

    private val tag = this.javaClass.name
    /**
     * Computed once, when the object is first used: true on a debuggable build or when StubConfig
     * is enabled, and only then does init raise the SDK log level to DEBUG.
     */
    private val debug = (DebugUtils.isDebuggable() || StubConfig.isEnabled())

    var inited: Boolean = false
        private set

    fun init(context: Context, appKey: String?): Boolean {
        // A null or empty key returns false before the SDK is touched, so inited stays false.
        if (appKey.isNullOrEmpty()) {
            Logger.log(tag, "inmobi init appkey is null")
            return false
        }
        val consent = JSONObject()
        try {
            consent.put("gdpr_consent_available", true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        InMobiSdk.init(context, appKey, consent)
        if (debug) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
        }
        inited = true
        return true
    }

    fun isInMobiActivity(activity: Activity?): Boolean {
        return activity is InMobiAdActivity
    }

    class InMobiOptions(val appId: String?, enabled: Boolean = false) : AdOptions(enabled)

    val adapter = object : ConfigHost.Provider {
        private var lastOptions: AdOptions? = null
        private var name: String? = null
        override fun getName() = name
        override fun setName(name: String?) { this.name = name }

        override fun canShow(activity: Activity?): Boolean {
            return isInMobiActivity(activity)
        }

        override fun getListener(): AdOptions {
            // The provider's own name is passed as the appId, and the options start disabled.
            return InMobiOptions(name)
        }

        override val key: String get() {
            return "a14"
        }

        // Maps a placement type to the ad formats that may serve it.
        override fun getSizes(type: Int): Array<Int>? {
            // For example, type 3 gives [143, 141], which createSession turns into a native loader
            // and then a banner loader. Type 6 allows all four codes, and unknown types get null.
            return when (type) {
                1 -> {
                    arrayOf(141)
                }
                2 -> {
                    arrayOf(143)
                }
                3 -> {
                    arrayOf(143, 141)
                }
                4 -> {
                    arrayOf(142)
                }
                5 -> {
                    arrayOf(144)
                }
                6 -> {
                    arrayOf(
                        141,
                        142,
                        143,
                        144
                    )
                }
                else -> {
                    null
                }
            }
        }

        override fun createSession(
            size: Int,
            context: Context,
            options: AdOptions?
        ): BaseAdLoader? {
            var opt = options
            opt = opt ?: lastOptions ?: null
            // Anything that is not an InMobiOptions is wrapped in a new one. It takes the provider
            // name as appId and keeps the enabled flag, which is false when no options exist at
            // all, and then receives the original's settings through copyFrom.
            opt = if (opt is InMobiOptions) opt else InMobiOptions(name, opt?.isEnabled ?: false).also { res ->
                opt?.let { res.copyFrom(it) }
            }
            // These codes match the ones getSizes returns: 141 banner, 142 interstitial, 143
            // native, 144 fullscreen. Any other code gives no loader.
            return when (size) {
                141 -> {
                    InMobiBannerAd(context, opt)
                }
                142 -> {
                    InMobiInterstitialAd(context, opt)
                }
                143 -> {
                    InMobiNativeAd(context, opt)
                }
                144 -> {
                    InMobiFullscreenAd(context, opt)
                }
                else -> {
                    null
                }
            }
        }

        override fun reset() {
        }
    }
}

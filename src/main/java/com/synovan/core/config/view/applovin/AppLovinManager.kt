/*
 * Keeps one shared AppLovin SDK instance and offers a ConfigHost.Provider that builds AppLovin ad
 * loaders from it. initSdk has to run with a non-empty key before any loader can fetch ads. The
 * interstitial and rewarded adapters below call it from their constructors with their placement,
 * and their doLoad reads the resulting sdk. On the provider, getSizes turns a request mode into a
 * list of adapter modes, and createSession turns one adapter mode plus options into a concrete
 * adapter. On the way, createSession makes the options a PlacementOptions.
 */
package com.synovan.core.config.view.applovin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogUtils
import com.android.absbase.utils.DebugUtils
import com.applovin.adview.AppLovinConfirmationActivity
import com.applovin.adview.AppLovinInterstitialActivity
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings

object AppLovinManager {
    /**
     * Exposed as a static field so Java callers can write AppLovinManager.instance.
     */
    @JvmField val instance = this
    private val TAG = AppLovinManager::class.java.name
    private var appKey: String? = null
    var sdk: AppLovinSdk? = null
        private set

    fun initSdk(appKey: String?) {
        if (TextUtils.isEmpty(appKey)) {
            LogUtils.log(TAG, "applovin init appkey is null")
            return
        }
        // A repeat call with the same key keeps the current SDK. A different key, or an earlier
        // attempt that left sdk null, builds a new instance.
        if (AppLovinManager.appKey == appKey && sdk != null) {
            return
        }
        // The key is stored before the SDK is built, so a later call with the same key and a null
        // sdk still reaches the build.
        AppLovinManager.appKey = appKey
        val isDebuggingEnabled = DebugUtils.isDebuggable()
        val settings = AppLovinSdkSettings()
        // Test ads are switched on exactly when the app is debuggable.
        settings.setTestAdsEnabled(isDebuggingEnabled)
        val instance = AppLovinSdk.getInstance(appKey, settings, AppContext.getAppContext())
        instance.initializeSdk()
        // sdk is published only after initializeSdk has been called on the instance.
        sdk = instance
    }

    class PlacementOptions(
            val placement: String? = null, enabled: Boolean = false) : AdOptions(enabled)

    fun isAppLovinActivity(activity: Activity?): Boolean {
        return activity is AppLovinInterstitialActivity || activity is AppLovinConfirmationActivity
    }

    /**
     * A single provider object serves every request, so name and adOptions are shared by all
     * sessions it creates.
     */
    val adapterFactory: ConfigHost.Provider = object : ConfigHost.Provider {
        private var name: String? = null
        override fun getName() = name
        override fun setName(name: String?) { this.name = name }
        private var adOptions: AdOptions? = null

        fun getOptions(): AdOptions? {
            return adOptions
        }

        override fun canShow(activity: Activity?): Boolean {
            return isAppLovinActivity(activity)
        }

        override val key: String get() {
            return "a4"
        }

        // Each call returns a new, disabled PlacementOptions carrying the provider's current name.
        override fun getListener(): AdOptions? {
            return PlacementOptions(name, false)
        }

        override fun createSession(mode: Int, context: Context, options: AdOptions?): BaseAdLoader? {
            var options = options
            // Null options fall back to getOptions(). Options of another type are wrapped in a
            // PlacementOptions that keeps their enabled flag, and then copies them.
            if (options == null) options = getOptions()
            val opt: PlacementOptions
            if (options is PlacementOptions) opt = options else {
                opt = PlacementOptions(
                        name, options?.isEnabled ?: false
                )
                if (options != null) opt.copyFrom(options)
            }
            // Modes 40 to 43 give the banner, interstitial, native and rewarded adapters. Any
            // other mode gives null.
            return when (mode) {
                // The same opt object goes to the adapter. For example, mode 41 with a
                // PlacementOptions argument gives an InterstitialAdapter holding exactly that
                // instance.
                40 -> AppLovinBannerAdapter(context, opt)
                41 -> InterstitialAdapter(context, opt)
                42 -> AppLovinNativeAdapter(context, opt)
                43 -> IncentivizedAdapter(context, opt)
                else -> null
            }
        }

        // Each value returned here is a mode that createSession accepts. For example, mode 3
        // yields 40 and 42 (banner and native), and mode 6 yields all four.
        override fun getSizes(mode: Int): Array<Int>?  {
            return when (mode) {
                1 -> arrayOf(40)
                2 -> arrayOf(42)
                3 -> arrayOf(40, 42)
                4 -> arrayOf(41)
                5 -> arrayOf(43)
                6 -> arrayOf(
                        40, 42, 41, 43
                )
                else -> null
            }
        }

        override fun reset() {
        }
    }
}

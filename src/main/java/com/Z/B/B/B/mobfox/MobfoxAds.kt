/*
 * Adapts the Mobfox SDK to the host's ad framework. The object holds the SDK init flag, and its
 * factory maps request types to ad type ids 151, 152 and 153. It then builds the matching banner,
 * interstitial or native loader. Each loader calls init from its constructor and checks
 * isInitialized in doLoad, so the SDK is set up whenever any loader is created.
 */
package com.Z.B.B.B.mobfox

import android.app.Activity
import android.content.Context
import com.Z.core.StubConfig as DebugConfig
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.android.absbase.utils.DebugUtils
import com.mobfox.android.Ads.InterstitialActivity
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.core.InAppBrowser

object MobfoxAds{
    /**
     * Set only by init and never cleared; it stays false if MobfoxSDK.init throws, because the
     * assignment comes after that call.
     */
    private var initialized: Boolean = false
    private val TAG: String = this::class.java.name

    private val debugMode = DebugUtils.isDebuggable() || DebugConfig.isEnabled()

    fun isInitialized(): Boolean {
        return initialized
    }

    fun isAdActivity(activity: Activity?): Boolean {
        // True for the SDK's own interstitial activity and its in-app browser; canShow delegates
        // here.
        return activity is InterstitialActivity || activity is InAppBrowser
    }

    fun init(context: Context): Boolean {
        // Passes the application context, never the Activity handed to a loader.
        MobfoxSDK.init(context.applicationContext)
        initialized = true
        return true
    }

    val factory: ConfigHost.Provider = object: ConfigHost.Provider {

        private var name: String? = null
        private var adOptions: AdOptions? = null

        override fun getName(): String? {
            return name
        }

        override fun setName(name: String?) {
            this.name = name
        }

        fun getOptions(): AdOptions? {
            return this.adOptions
        }

        override fun canShow(activity: Activity?): Boolean {
            return isAdActivity(activity)
        }

        override val key: String get() {
            return "a16"
        }

        override fun getListener(): AdOptions? {
            return DefaultAdOption(false)
        }

        override fun reset() {}

        // Ad types offered per request type: 151 banner, 152 interstitial, 153 native
        override fun getSizes(type: Int): Array<Int>? {
            // Request type 3 yields native before banner, and type 6 yields all three; types 0, 5
            // and any other value give null.
            val sizeIds: Array<Int>? = when (type) {
                1 -> {
                    arrayOf(151)
                }
                2 -> {
                    arrayOf(153)
                }
                3 -> {
                    arrayOf(153, 151)
                }
                4 -> {
                    arrayOf(152)
                }
                6 -> {
                    arrayOf(151, 152, 153)
                }
                else -> null
            }
            return sizeIds
        }


        override fun createSession(
                type: Int,
                context: Context,
                option: AdOptions?
        ): BaseAdLoader? {
            // Null options fall back to getOptions(), and anything not already a DefaultAdOption
            // is rebuilt as one. For example, a plain AdOptions with isEnabled true becomes
            // DefaultAdOption(true) plus copyFrom, while null ends as DefaultAdOption(false).
            var opt = option
            if (opt == null) {
                opt = getOptions()
            }
            val nop: DefaultAdOption
            if (opt is DefaultAdOption) {
                nop = opt
            } else {
                nop = DefaultAdOption(opt?.isEnabled ?: false)
                if (opt != null) {
                    nop.copyFrom(opt)
                }
            }
            // Takes the ids from getSizes (151 to 153), not the request types; any other value
            // returns null.
            return when (type) {
                151 -> {
                    MobfoxBanner(context, nop)
                }
                152 -> {
                    MobfoxInterstitial(context, nop)
                }
                153 -> {
                    MobfoxNative(context, nop)
                }
                else -> null
            }
        }

    }

    class DefaultAdOption @JvmOverloads constructor(enabled: Boolean = false)
        : AdOptions(enabled)
}

/*
 * Wraps the ad library's global setup and exposes one ConfigHost.Provider that turns a requested
 * type code into a banner, interstitial or modeless interstitial loader. Each adapter calls
 * initializeWithOptions from its init block, so setup runs again on every construction, and each
 * adapter's doLoad refuses to run unless isInitialized is true. The provider converts whatever
 * options it gets into this file's AdOptions subclass before passing them to an adapter.
 * isAdActivity lets the host recognise the library's own full-screen activities.
 */
package com.adsdk.core.config.view.amazon

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.amazon.device.ads.AdActivity
import com.amazon.device.ads.AmazonModelessInterstitialAdActivity
import com.amazon.device.ads.GB
import com.android.absbase.AppContext

object AdManager {

    /**
     * Set only by a successful initialize. A null or empty key, or an IllegalArgumentException
     * from the library, leaves it at its previous value.
     */
    var isInitialized = false
        private set

    private val TAG = AdManager::class.java.name

    /**
     * Registers the amazon app key and the application context.
     *
     * @param appKey the amazon app key
     */
    fun initialize(appKey: String?) {
        // Returns before any library call, so an empty key never reaches the library.
        if (appKey.isNullOrEmpty()) {
            Log.e(TAG, "appkey is null")
            return
        }
        try {
            GB.B(appKey)
            GB.B(AppContext.getAppContext())
            isInitialized = true
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException thrown: $e")
        }

    }

    fun setTestMode(enabled: Boolean) {
        GB.B(enabled)
    }

    fun setLogging(isLogging: Boolean) {
        GB.n(isLogging)
    }

    /**
     * Debug controls both test mode and logging, and both are set even when initialize returned
     * early on a missing key.
     */
    fun initializeWithOptions(appKey: String?, debug: Boolean) {
        initialize(appKey)
        setTestMode(debug)
        setLogging(debug)
    }

    fun isTablet(): Boolean {
        val resources = AppContext.getAppContext().resources
        // Infix and binds tighter than >=, so only the masked size bits are compared: a large
        // layout (3) or xlarge (4) counts as a tablet, and normal (2) does not.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun isAdActivity(activity: Activity?): Boolean {
        return activity is AdActivity
                || activity is AmazonModelessInterstitialAdActivity
    }

    /**
     * appKey is fixed at construction. mode has a private setter that nothing in this class uses,
     * so it stays 0 and BannerAdapter picks its default sizes.
     */
    class AdOptions(appKey: String?, enabled: Boolean = false) : com.Z.core.config.view.AdOptions(enabled) {
        val appKey: String? = appKey
        var mode: Int = 0
            private set
    }

    private val adapterFactory : ConfigHost.Provider = object : ConfigHost.Provider{
        private var name: String? = null
        private var options: com.Z.core.config.view.AdOptions? = null

        override val key: String
            get() = "a5"

        override fun reset() {}

        override fun setName(name: String?) {
            this.name = name
        }

        override fun getName(): String? {
            return name
        }

        fun getOptions() : com.Z.core.config.view.AdOptions? {
            return options
        }

        override fun canShow(activity: Activity?): Boolean {
            return isAdActivity(activity)
        }

        // Builds a fresh, disabled AdOptions on each call, using the provider's name as the app
        // key.
        override fun getListener(): com.Z.core.config.view.AdOptions? {
            return AdOptions(getName(), false)
        }

        override fun createSession(type: Int, context: Context, options: com.Z.core.config.view.AdOptions?): BaseAdLoader? {
            // Options passed as an argument take priority; the stored options are used only when
            // the argument is null.
            var _options = options
            if (_options == null) {
                _options = getOptions()
            }
            // Options already of this file's subclass are used as they are. Any other kind is
            // rebuilt with the provider name as app key, keeps isEnabled and copies the rest
            // through copyFrom. With no options at all, a disabled AdOptions keyed by the name is
            // used. Example: type 51 with plain enabled options gives InterstitialAdapter(context,
            // AdOptions(name, true)).
            val amazonOptions = _options?.let {
                if (it is AdOptions) {
                    return@let it
                } else {
                    val finalOptions = AdOptions(getName(), it.isEnabled)
                    finalOptions.copyFrom(it)
                    return@let finalOptions
                }
            } ?: AdOptions(getName(), false)
            // Type codes outside 50 to 52 return null instead of a loader.
            return when(type) {
                50 -> BannerAdapter(context, amazonOptions)
                51 -> InterstitialAdapter(context, amazonOptions)
                52 -> ModelessInterstitialAdapter(context, amazonOptions)
                else -> null
            }
        }

        // 50: banner, 51: interstitial, 52: modeless interstitial
        override fun getSizes(type: Int): Array<Int>? {
            // Lists which loader codes accepted by createSession may serve a given type. Type 4
            // excludes the banner, types 1 and 3 allow only the banner, and unknown types give
            // null.
            return when (type) {
                6 -> arrayOf(50, 51, 52)
                4 -> arrayOf(51, 52)
                1 -> arrayOf(50)
                3 -> arrayOf(50)
                else -> null
            }
        }

    }

    fun getAdapterFactory() : ConfigHost.Provider {
        return adapterFactory
    }

}

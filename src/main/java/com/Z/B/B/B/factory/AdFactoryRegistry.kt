/*
 * Registers MoPub ad loaders with the configuration host through a single Provider object.
 * getSizes gives the type ids that serve a category, and createSession builds one loader per id:
 * ids 30 to 33 map to the banner, interstitial, native and rewarded loaders. canShow accepts only
 * MoPub's own activities, and the provider's name is stored as given.
 */
package com.Z.B.B.B.factory

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.ConfigHost.Provider
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.mopub.common.MoPubBrowser
import com.mopub.mobileads.MoPubActivity
import com.mopub.mobileads.MraidActivity
import com.mopub.mobileads.MraidVideoPlayerActivity

object AdFactoryRegistry {
    /**
     * The object itself, exposed as a static field for Java callers.
     */
    @JvmField val instance = this
    private val TAG = AdFactoryRegistry::class.java.name

    val provider: Provider = object : Provider {
        private var session: AdOptions? = null

        private var name: String? = null

        override fun getName(): String? = name

        override fun setName(name: String?) {
            this.name = name
        }

        override fun canShow(activity: Activity?): Boolean {
            return isMoPubActivity(activity)
        }

        override fun getListener(): AdOptions? {
            // A new AdOptions is returned on every call.
            return AdOptions()
        }

        // Creates the loader for an ad type id; the loaders use their default options
        override fun createSession(type: Int, context: Context, options: AdOptions?): BaseAdLoader? {
            @Suppress("NAME_SHADOWING") var options = options
            if (options == null) options = session
            // Ids outside 30 to 33 return null; for example, 31 yields a MoPubInterstitialAd built
            // with the given context.
            when (type) {
                30 -> {
                    return MoPubBannerAd(context)
                }
                31 -> {
                    return MoPubInterstitialAd(context)
                }
                32 -> {
                    return MoPubNativeAd(context)
                }
                33 -> {
                    return MoPubRewardedAd(context)
                }
            }
            return null
        }

        override fun reset() {

        }

        override val key: String get() {
            return "a3"
        }

        // Maps an ad category to the ad type ids that can serve it
        override fun getSizes(category: Int): Array<Int>? {
            when (category) {
                1 -> {
                    return arrayOf(30)
                }
                2 -> {
                    return arrayOf(32)
                }
                3 -> {
                    // Order is kept, so category 3 offers the native id 32 before the banner id
                    // 30; unknown categories return null.
                    return arrayOf(32, 30)

                }
                4 -> {
                    return arrayOf(31)
                }
                5 -> {
                    return arrayOf(33)
                }
                6 -> {
                    return arrayOf(30, 31, 32, 33)

                }
            }
            return null
        }
    }

    fun isMoPubActivity(activity: Activity?): Boolean {
        // A null activity, or any activity of another type, gives false.
        return activity != null && (activity is MoPubActivity
                || activity is MraidActivity
                || activity is MoPubBrowser
                || activity is MraidVideoPlayerActivity)
    }
}

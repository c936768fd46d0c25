/*
 * Builds Smaato ad loaders for the host's ad configuration and answers which loader ids each
 * category accepts. A single provider instance is created with the object and returned by
 * provider. The name stored through setName becomes the publisher id string in every
 * PublisherOptions that the provider builds. createSession turns whatever options it receives into
 * PublisherOptions and picks the adapter class by id. Each adapter then reads the publisher id
 * back as a long, with -1 meaning unusable, and parses its own unit id through parseUnitId.
 */
package com.ads.smaato.adapter

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.android.absbase.utils.DebugUtils
import com.smaato.soma.ExpandedBannerActivity
import com.smaato.soma.interstitial.InterstitialActivity
import com.smaato.soma.video.VASTAdActivity

object SmaatoAdHelper {
    private val TAG: String = SmaatoAdHelper::class.java.name
    private val DEBUG: Boolean = DebugUtils.isDebuggable()
    /**
     * Created once with the object, so the name set on it is shared by every session it creates.
     */
    private val PROVIDER: ConfigHost.Provider = RegistryFactoryImpl()

    /**
     * canShow depends on this check, and any Activity that is not one of these three SDK screens
     * gives false.
     */
    fun isSmaatoActivity(activity: Activity): Boolean = activity is InterstitialActivity || activity is VASTAdActivity || activity is ExpandedBannerActivity

    /**
     * Returns a constant false, so parseUnitId below always reaches the numeric parse.
     */
    fun isTestMode(): Boolean {
        return false
    }

    /**
     * Parses the unit id as a long.
     *
     * @param unitId request unit id
     * @return the unit id, or null when it is not a number
     */
    fun parseUnitId(unitId: String?): Long? {
        if (isTestMode()) {
            return 0L
        }
        // A null, empty, decimal or out-of-range string such as "12.5" gives null, and every
        // adapter treats that as a load error.
        return unitId?.toLongOrNull()
    }

    class PublisherOptions(
        private val publisherId: String?,
        enabled: Boolean = false
    ) : AdOptions(enabled) {
        /**
         * "1100" gives 1100, while null or "abc" gives -1, the value each adapter's doLoad checks
         * to reject a load before any SDK object is made.
         */
        private val publisherIdValue: Long = publisherId?.toLongOrNull() ?: -1L
        fun getPublisherId(): Long {
            return publisherIdValue
        }
    }

    /**
     * Registry factory.
     */
    private class RegistryFactoryImpl : ConfigHost.Provider {
        /**
         * Set through setName and used as the raw publisher id for the options built in
         * createSession and getListener.
         */
        private var settingsKey: String? = null
        override fun getName() = settingsKey
        override fun setName(name: String?) { settingsKey = name }
        /**
         * Always null, so a null options argument to createSession leaves adFactory null and
         * produces disabled options with nothing copied.
         */
        val defaultOptions: AdOptions? = null

        override val key: String = "a11"

        override fun canShow(activity: Activity?): Boolean {
            return activity != null && isSmaatoActivity(activity)
        }

        override fun createSession(adId: Int, context: Context, options: AdOptions?): BaseAdLoader? {
            val adFactory = options ?: defaultOptions
            // PublisherOptions pass through unchanged, and anything else is wrapped. For example,
            // base options with isEnabled true become PublisherOptions(settingsKey, true), and
            // copyFrom is then applied with the originals.
            val adOptions = if (adFactory is PublisherOptions) adFactory else PublisherOptions(settingsKey, adFactory?.isEnabled ?: false).apply {
                adFactory?.let { copyFrom(it) }
            }
            // Adapter type ids: 111 banner, 112 medium rectangle, 113 interstitial, 114 native, 115 rewarded.
            return when (adId) {
                111 -> SmaatoBannerAdapter(context, adOptions)
                112 -> SmaatoMediumRectangleAdapter(context, adOptions)
                113 -> SmaatoInterstitialAdapter(context, adOptions)
                114 -> SmaatoNativeAdapter(context, adOptions)
                115 -> SmaatoRewardedAdapter(context, adOptions)
                else -> null
            }
        }

        override fun getSizes(category: Int): Array<Int>? {
            // Each category lists adapter ids accepted by createSession; an unknown category gives
            // null, not an empty array.
            return when (category) {
                1 -> arrayOf(111)
                2 -> arrayOf(114)
                3 -> arrayOf(114, 111, 112)
                4 -> arrayOf(113)
                5 -> arrayOf(115)
                6 -> arrayOf(111, 113, 112, 114, 115)
                else -> null
            }
        }

        /**
         * Returns new disabled options on each call, carrying the current settingsKey.
         */
        override fun getListener(): AdOptions {
            return PublisherOptions(settingsKey, false)
        }

        override fun reset() {}
    }

    val provider: ConfigHost.Provider get() {
        return PROVIDER
    }

}

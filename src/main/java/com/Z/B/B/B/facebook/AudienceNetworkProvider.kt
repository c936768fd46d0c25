/*
 * Supplies the Audience Network provider used by the config host. It reports it can show only
 * inside the SDK's own activity, turns any options into this module's AdOptions and builds a
 * loader for each ad type code. getSizes maps a placement kind to the type codes that
 * createSession accepts, so the two tables must stay in step.
 */
package com.Z.B.B.B.facebook

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdOptions as BaseAdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.facebook.ads.AudienceNetworkActivity

object AudienceNetworkProvider {
    fun isAudienceNetworkActivity(activity: Activity?): Boolean = activity is AudienceNetworkActivity

    val provider: ConfigHost.Provider
        get() = sProvider

    class AdOptions(enabled: Boolean = false) : BaseAdOptions(enabled)

    /**
     * Single shared instance returned by provider; its name is the only state that changes.
     */
    private val sProvider: ConfigHost.Provider = object : ConfigHost.Provider {
        private var mName: String? = null

        override fun getName(): String? = mName

        override fun setName(name: String?) {
            mName = name
        }

        val options: BaseAdOptions? = null

        override val key: String = "a1"

        override fun reset() = Unit

        override fun canShow(activity: Activity?): Boolean = isAudienceNetworkActivity(activity)

        override fun getListener(): BaseAdOptions = AdOptions()

        override fun createSession(type: Int, context: Context, options: BaseAdOptions?): BaseAdLoader? {
            // The options field is null, so a null argument stays null here and becomes a new
            // disabled AdOptions below.
            val resolved = options ?: this.options
            val opt = when (resolved) {
                is AdOptions -> resolved
                else -> AdOptions(resolved?.isEnabled ?: false).also { dst ->
                    if (resolved != null) {
                        // A base-class options object is copied into a fresh AdOptions, after
                        // enabled has been passed to the constructor, so every loader gets this
                        // subclass.
                        dst.copyFrom(resolved)
                    }
                }
            }
            // Codes outside 10 to 15 give null, so an unknown type gets no loader.
            return when (type) {
                10 -> FacebookBannerAd(context, opt)
                14 -> FacebookMediumRectangleAd(context, opt)
                15 -> FacebookRewardedVideoAd(context, opt)

                11 -> FacebookInterstitialAd(context, opt)
                13 -> FacebookNativeBannerAd(context, opt)
                12 -> FacebookNativeAdView(context, opt)

                else -> null
            }
        }

        // Ad types available for each placement kind
        override fun getSizes(type: Int): Array<Int>? = when (type) {
            // Kind 1 offers banner (10) and medium rectangle (14); kind 6 offers all six loaders.
            1 -> arrayOf(10, 14)

            4 -> arrayOf(11)
            2 -> arrayOf(12)
            3 -> arrayOf(13)
            5 -> arrayOf(15)

            6 -> arrayOf(10, 11,
                               12, 13,
                               14, 15)
            else -> null
        }
    }
}

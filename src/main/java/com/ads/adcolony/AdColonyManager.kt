/*
 * Holds the shared AdColony setup and the provider that turns generic ad requests into AdColony
 * adapters. Each adapter's doLoad calls initialize, which validates the two ids and configures the
 * SDK for an Activity or Application context. adapterFactory keeps a zone name set through setName
 * and reports which adapter types each slot accepts. It also builds the adapter for a type,
 * wrapping plain AdOptions into an AdColonyZoneOption that carries that name.
 */
package com.ads.adcolony

import android.app.Activity
import android.app.Application
import android.content.Context
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitialActivity
import com.Z.core.StubConfig
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.DebugUtils

object AdColonyManager {
    /**
     * Lets Java callers reach the object as a static field.
     */
    @JvmField val instance = this

    private val logTag = AdColonyManager::class.java.name
    /**
     * Debug logging is on when the build is debuggable or StubConfig is enabled, and this is
     * evaluated once.
     */
    private val isDebug = DebugUtils.isDebuggable() || StubConfig.isEnabled()

    class AdColonyZoneOption(val zoneId: String?, enabled: Boolean = false) : AdOptions(enabled)

    /**
     * Returns false without configuring when appId is null or empty or zoneId is null. A context
     * that is neither an Activity nor an Application skips configure but still returns true.
     */
    fun initialize(context: Context, appId: String?, zoneId: String?): Boolean {
        if (appId.isNullOrEmpty()) {
            if (isDebug) Logger.log(logTag, "AdColony app id is null...")
            return false
        }
        if (zoneId == null) {
            if (isDebug) Logger.log(logTag, "AdColony zone id is null...")
            return false
        }
        when (context) {
            is Activity -> AdColony.configure(context, appId, zoneId)
            is Application -> AdColony.configure(context, appId, zoneId)
        }
        return true
    }


    fun isInterstitialActivity(activity: Activity?): Boolean = activity is AdColonyInterstitialActivity

    fun getProvider(): ConfigHost.Provider = adapterFactory

    val adapterFactory: ConfigHost.Provider = object : ConfigHost.Provider {

        private var zoneId: String? = null
        private var cachedOption: AdOptions? = null

        override fun getName(): String? = zoneId

        override fun setName(name: String?) {
            zoneId = name
        }

        override val key: String = "a7"

        fun getCachedOption(): AdOptions? = cachedOption

        // Maps a generic ad slot to the AdColony ad types that can fill it
        override fun getSizes(adType: Int): Array<Int>? = when (adType) {
            1 -> arrayOf(70)
            3 -> arrayOf(74)
            4 -> arrayOf(71)
            5 -> arrayOf(73)
            // Slot 6 accepts all four adapter types.
            6 -> arrayOf(70, 74, 71, 73)
            else -> null
        }

        override fun createSession(type: Int, context: Context, adOptions: AdOptions?): BaseAdLoader? {
            // Explicit options win over the cached ones, and both may be null.
            val zoneOption = adOptions ?: getCachedOption()
            val adOption = if (zoneOption is AdColonyManager.AdColonyZoneOption) {
                zoneOption
            } else {
                // Example: a plain AdOptions with enabled true and name z yields
                // AdColonyZoneOption(z, true), and copyFrom then runs with those plain options.
                // With no options at all, enabled is false and nothing is copied.
                AdColonyManager.AdColonyZoneOption(getName(), zoneOption?.isEnabled ?: false).also {
                    if (zoneOption != null) it.copyFrom(zoneOption)
                }
            }
            // Types 70, 71, 73 and 74 each map to one adapter, and any other type returns null
            // rather than throwing.
            return when (type) {
                70 -> AdColonyBannerAdapter(context, adOption)
                71 -> AdColonyInterstitialAdapter(context, adOption)
                73 -> AdColonyRewardedAdapter(context, adOption)
                74 -> AdColonyMediumRectangleAdapter(context, adOption)
                else -> null
            }
        }

        override fun reset() {}

        override fun canShow(activity: Activity?): Boolean {
            // True only for AdColony's own interstitial activity, so a null activity gives false.
            return isInterstitialActivity(activity)
        }

        // Each call builds a new option holding the current name, disabled by default.
        override fun getListener(): AdOptions = AdColonyZoneOption(getName())
    }

}

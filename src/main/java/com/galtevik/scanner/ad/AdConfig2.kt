/*
 * Builds one AppConfig that maps each third-party SDK's key to a key string, lists the ad
 * factories to enable and fills the remaining settings with AdUnitIds names, resource ids and two
 * URLs made from one decoded pattern. It also gathers attribution data from ReferrerTracker into a
 * flat list of key/value pairs, which trackEvent puts in front of every event it logs. Properties
 * of an object are initialized top to bottom, so urlFormat, peUrl and seUrl are ready before the
 * adConfig builder reads them.
 */
package com.galtevik.scanner.ad

import com.Z.core.AppConfig
import com.Z.core.AppInfoProvider
import com.Z.core.Base64Util
import com.welviza.ReferrerTracker
import com.welviza.appsflyer.AppsFlyerTracker
import com.welviza.kochava.KochavaAttribution
import com.ads.adcolony.AdColonyManager
import com.ads.admob.AdmobHelper
import com.adsdk.core.config.view.amazon.AdManager
import com.synovan.core.config.view.applovin.AppLovinManager
import com.Z.core.config.view.consent.PresageController
import com.Z.B.B.B.facebook.AudienceNetworkProvider
import com.Z.B.B.B.factory.AdFactoryRegistry
import com.funad.interstitial.FunAdManager
import com.ads.inmobi.InMobiManager
import com.adsdk.core.config.view.ironsource.IronSourceFactories
import com.Z.B.B.B.mobfox.MobfoxAds
import com.ads.smaato.adapter.SmaatoAdHelper
import com.adsdk.core.config.view.vungle.AdapterFactory
import com.android.absbase.AppContext
import com.galtevik.scanner.R
import com.calsario.EventReporter

object AdConfig2 {
    @JvmField val instance = this
    /**
     * Used only as a format pattern: peUrl and seUrl each pass one argument, "pe" or "se", to
     * String.format.
     */
    private val urlFormat = Base64Util.decodeBase64("aHR0cDovL3d3dy5hbGxpbmFpLmdsb2JhbDoyMzQ1Ni8zYzkxY2JhYS8lcw==")
    val peUrl = String.format(urlFormat, "pe")
    val seUrl = String.format(urlFormat, "se")

    /**
     * The builder runs once, when AdConfig2 is first accessed, and the resulting AppConfig is kept
     * for the life of the object.
     */
    val adConfig: AppConfig = AppConfig.create {
        // 第三方 SDK 的 key
        it.thirdpartyNames[AppsFlyerTracker.getKey()] = "YOUR_APPSFLYER_DEV_KEY"
        it.thirdpartyNames[KochavaAttribution.getKey()] = "YOUR_KOCHAVA_APP_GUID"

        // Keys come from the same factory objects listed in adModules below, so an SDK's key entry
        // and its module entry always refer to one factory. AudienceNetworkProvider, MobfoxAds and
        // AdFactoryRegistry are enabled below but get no entry here.
        it.thirdpartyNames[AppLovinManager.instance.adapterFactory.key] = "YOUR_APPLOVIN_SDK_KEY"
        it.thirdpartyNames[AdManager.getAdapterFactory().key] = "YOUR_AMAZON_APP_KEY"
        it.thirdpartyNames[AdmobHelper.adFactory.key] = "YOUR_ADMOB_APP_ID"
        it.thirdpartyNames[AdapterFactory.instance.factory.key] = ""
        it.thirdpartyNames[AdColonyManager.instance.adapterFactory.key] = "YOUR_ADCOLONY_APP_ID"
        it.thirdpartyNames[PresageController.instance.factory.key] = "YOUR_PRESAGE_ASSET_KEY"
        it.thirdpartyNames[IronSourceFactories.instance.factory.key] = ""
        it.thirdpartyNames[SmaatoAdHelper.provider.key] = "YOUR_SMAATO_PUBLISHER_ID"
        it.thirdpartyNames[FunAdManager.adProvider.key] = ""

        it.thirdpartyNames[InMobiManager.instance.adapter.key] = "YOUR_INMOBI_ACCOUNT_ID"

        // 启用的广告模块
        it.adModules = arrayOf(
                AudienceNetworkProvider.provider,
                AdmobHelper.adFactory,
                AdColonyManager.instance.adapterFactory,
                AdManager.getAdapterFactory(),
                AppLovinManager.instance.adapterFactory,
                InMobiManager.instance.adapter,
                IronSourceFactories.instance.factory,
                MobfoxAds.factory,
                FunAdManager.adProvider,
                AdFactoryRegistry.instance.provider,
                PresageController.instance.factory,
                SmaatoAdHelper.provider,
                AdapterFactory.instance.factory
        )
        it.debug = true

        // From here on, several fields receive values unrelated to their names. locale,
        // feedbackTag, buyer and locationName take AdUnitIds names. sizeLimit, loadTimeout and
        // refreshInterval take resource ids. countryCode and appName take the two URLs.
        it.pageCount = 5

        it.locale = AdUnitIds.noneId

        it.version = 2

        it.feedbackTag = AdUnitIds.ad2Id

        it.userType = 1

        it.buyer = AdUnitIds.ad1Id

        it.retryCount = 3

        it.locationName = AdUnitIds.ad3Id

        it.sizeLimit = R.raw.pe

        it.loadTimeout = R.raw.se

        it.countryCode = peUrl

        it.appName = seUrl

        // This runs during object initialization, so AppContext.appContext must already be set
        // before anything touches AdConfig2.
        it.userId = AppContext.appContext.getString(R.string.app_name2) ?: ""

        it.refreshInterval = R.mipmap.ic_launcher
        
        it.sponsoredLabel = "Sponsored"

        it.iconResId = R.drawable.sc_ad_icon
    }

    /**
     * String ids read by the fields above. The nested object is initialized on its own the first
     * time it is accessed, and its instance field gives Java callers a static handle.
     */
    object AdUnitIds {
        @JvmField val instance = this
        val ad1Id = "ad1"
        val ad10Id = "ad10"
        val ad11Id = "ad11"
        val ad14Id = "ad14"
        val ad15Id = "ad15"
        val ad16Id = "ad16"
        val ad20Id = "ad20"
        val ad21Id = "ad21"
        val ad2Id = "ad2"
        val ad3Id = "ad3"
        val ad4Id = "ad4"
        val ad5Id = "ad5"
        val ad6Id = "ad6"
        val ad8Id = "ad8"
        val ad9Id = "ad9"
        val noneId = ""
    }

    /**
     * Returns eight strings as alternating keys and values: campaignInfo, country, usertype and
     * buyusersource. Missing values become "unknown", and a null or empty source becomes
     * "Organic", so every value slot is filled. Example: with no campaigns and an empty source,
     * the list starts "campaignInfo", "unknown" and ends "buyusersource", "Organic".
     */
    fun getCampaignInfo(): ArrayList<String> {
        val content = ReferrerTracker.instance.campaigns
        val trackerList = mutableListOf<String>()
        // Each entry's value may carry a null campaignInfo; those entries are skipped, so
        // trackerList holds only non-null strings, in the iteration order of campaigns.
        content.forEach { item ->
            item.value.campaignInfo?.let { trackerList.add(it) }
        }
        // getOrNull(0) yields null on an empty list instead of throwing. Only the first collected
        // campaignInfo is reported and any later ones are ignored.
        val trackerInfo = trackerList.getOrNull(0)
        return arrayListOf("campaignInfo", trackerInfo
                ?: "unknown", "country", AppInfoProvider.resolveId()
                ?: "unknown", "usertype", ReferrerTracker.instance.isBuyUser.toString(), "buyusersource", ReferrerTracker.instance.source.let { if (it.isNullOrEmpty()) "Organic" else it })
    }

    /**
     * Each call builds a fresh list, so nothing carries over between events. The caller's strings
     * are appended after the eight base entries, so the pairing holds only if an even number is
     * passed. Example: trackEvent("open", "from", "home") logs ten strings under "open".
     */
    fun trackEvent(event: String, vararg keyAndValues: String) {
        getCampaignInfo().apply {
            addAll(keyAndValues)
        }.apply {
            EventReporter.logEventList(event, this)
        }
    }
}

/*
 * Connects the AppsFlyer SDK to the app's attribution flow and reports what it learns. `init`
 * stores the key, starts the SDK with a conversion listener and registers activity callbacks that
 * send page events. When install conversion data arrives, the listener works out an attribution
 * name and level and passes them to `ReferrerTracker`. It then logs a masked copy of the data and
 * dispatches a task that sends it once to `Statistics` and uploads it as JSON. Each of the two
 * sends is guarded by its own `Prefs` flag.
 */
package com.welviza.appsflyer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.Z.core.StringStore
import com.Z.core.StubConfig
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogPrinter
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.ArrayUtils
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.async.AsyncExecutor
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.welviza.AttributionSource
import com.welviza.CampaignInfo
import com.welviza.ReferrerTracker
import com.welviza.kochava.OssSaveCallback
import com.calsario.EventReporter
import com.task.queue.ByteTask
import com.task.queue.TaskHandler
import com.task.queue.TaskListener
import com.n.statistics.Statistics
import org.json.JSONObject

/**
 * A singleton, so the key, start time, campaign info and init flag are shared by the listener, the
 * callbacks and the background tasks.
 */
object AppsFlyerTracker : StringStore {

    /**
     * Log tag for the appsflyer source
     */
    private val tag = AppsFlyerTracker::class.java.name

    /**
     * Debug flag for the appsflyer
     */
    private val debugEnabled = DebugUtils.isDebuggable()

    private var appsFlyerKey: String? = null

    /**
     * Read only by the Facebook branch of the level selection below.
     */
    private var campaignKey = "fbcampaign"

    /**
     * Stays null until conversion data arrives, so `dispatchUpload` leaves out `campaignInfo` if
     * it runs before that.
     */
    private var campaignInfo: CampaignInfo? = null

    /**
     * Set in `init` and subtracted in the listener to give the `rettime` value sent with the
     * upload.
     */
    private var startTime = 0L

    /**
     * Becomes true only after the SDK is started, so `trackEvent2` drops events sent before `init`
     * or after an empty key.
     */
    private var initialized = false

    fun init(application: Application, key: String?) {
        val debug = StubConfig.isEnabled()
        // An empty key returns before anything is set, so the SDK is never started and the
        // listener never fires.
        if (TextUtils.isEmpty(key)) {
            if (DebugUtils.isDebuggable() || debug) {
                LogPrinter.print(tag, "appsflyer key is null...")
            }
            return
        }

        // Recorded before the SDK call so the measured delay includes SDK start-up.
        startTime = System.currentTimeMillis()
        // Stores the key so `getValue` can place it in the uploaded JSON.
        setValue(key)

        AppsFlyerLib.getInstance().init(key, createConversionListener(application), application)
        AppsFlyerLib.getInstance().startTracking(application)
        application.registerActivityLifecycleCallbacks(activityCallbacks)
        initialized = true

    }


    private fun createConversionListener(context: Context): AppsFlyerConversionListener {
        return ConversionListener()
    }

    /**
     * Wraps one key and value into a single-entry map, for example `("af_page_create", "af_class",
     * "MainActivity")`.
     */
    fun trackEvent2(eventName: String, key: String, value: Any) {
        if (!initialized) {
            return
        }

        val eventValue = HashMap<String, Any>()
        eventValue.put(key, value)
        AppsFlyerLib.getInstance().trackEvent(AppContext.appContext, eventName, eventValue)
    }

    override fun getKey(): String = "af"

    override fun getValue(): String? = appsFlyerKey

    override fun setValue(v: String?) {
        appsFlyerKey = v
    }

    //当前用户的UID
    val appsFlyerUid: String
        get() = AppsFlyerLib.getInstance().getAppsFlyerUID(AppContext.appContext) ?: ""

    private val activityCallbacks: Application.ActivityLifecycleCallbacks = ActivityLogger()

    /**
     * Appsflyer conversion listener
     */
    private class ConversionListener : AppsFlyerConversionListener {

        override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>?) {
            // Null or empty data only marks the source as `"unknown"` with level -1; no campaign,
            // log or upload follows.
            if (conversionData == null || conversionData.isEmpty()) {
                ReferrerTracker.instance.update("unknown", -1)
                return
            }
            val cost = System.currentTimeMillis() - startTime
            val isFB = conversionData["is_fb"]?.equals("true", true) ?: false
            val campaign = conversionData["campaign"] ?: ""
            val adSet = conversionData["adset"] ?: conversionData["adset_name"]
            val adGroup = conversionData["adgroup"] ?: conversionData["adgroup_name"]
            var mediaSource = conversionData["media_source"] ?: ""
            var agency = conversionData["agency"] ?: ""
            // The literal text `"null"` is cleared so it does not count as an agency in the
            // AdWords test.
            agency = if ("null".equals(agency, true)) "" else agency
            val af_status = conversionData["af_status"]
            val campaignId = conversionData["campaignid"] ?: ""
            var campaignValue = conversionData["campaign_id"] ?: ""
            // Takes the first non-empty value among `campaign_id`, `campaignid` and the campaign
            // name; for example, only `campaign="summer"` gives `"summer"`, and none of them gives
            // `""`.
            campaignValue = if (campaignValue.isNotEmpty()) campaignValue
            else {
                if (campaignId.isEmpty()) {
                    if (campaign.isNotEmpty()) campaign else ""
                } else {
                    campaignId
                }
            }
            campaignInfo = CampaignInfo(conversionData["campaign"], campaignValue, null)
            val isFacebookMedia = "Facebook Ads".equals(mediaSource, true)
            val isFacebook = isFB || isFacebookMedia
            // Facebook wins over AdWords; an agency with no media source also counts as AdWords.
            val isGoogleAdwords = !isFacebook && ("adwords".equals(mediaSource, true)
                    || "googleadwords_int".equals(mediaSource, true)
                    || !TextUtils.isEmpty(agency) && TextUtils.isEmpty(mediaSource))

            val attribution: String
            // Levels are Facebook 1, AdWords 2, any campaign value 2, no media source 0, else 99.
            // For example, `media_source="tiktok"` with `campaign="summer"` gives `"tiktok"` at
            // level 2, and without a campaign it gives level 99.
            val level = when {
                isFacebook -> {
                    if (isFacebookMedia) {
                        // the result of this check is not used
                        campaign.lowercase().contains(campaignKey.lowercase())
                    }
                    attribution = "Facebook Ads"
                    1
                }
                isGoogleAdwords -> {
                    attribution = "googleadwords_int"
                    2
                }
                else -> {
                    if (!TextUtils.isEmpty(campaignValue)) {
                        attribution = if (mediaSource.isEmpty()) "adwords_cid" else mediaSource
                        2
                    } else if (TextUtils.isEmpty(mediaSource)) {
                        attribution = "Organic"
                        0
                    } else {
                        attribution = mediaSource
                        99
                    }
                }
            }

            ReferrerTracker.instance.update(attribution, level, "af")
            ReferrerTracker.instance.addCampaign("af", campaignInfo)
            // The masked event log runs on `AsyncExecutor`, and any exception it throws is
            // swallowed in `DispatchInfoTask`.
            AsyncExecutor.execute(DispatchInfoTask(conversionData))
            // `false` marks these as fresh results, sent in the upload as `oldRet`.
            sendAttributionAsync(conversionData, cost, false)
        }

        private class DispatchInfoTask(private val map: MutableMap<String, String>?) : Runnable {
            override fun run() {
                try {
                    logAttributionInfo(map)
                } catch (e: Exception) {
                }

            }
        }

        override fun onInstallConversionFailure(errorMessage: String) {
            Logger.error(tag, "error onInstallConversionFailure : $errorMessage")
            // An empty message is reported as `"ret_null"` so the event always carries a value.
            EventReporter.logEventWithCategory("fun", "af_info", "error",
                    if (TextUtils.isEmpty(errorMessage)) "ret_null" else errorMessage)

        }

        override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) {
        }

        override fun onAttributionFailure(errorMessage: String) {
            Logger.warn(tag, "error onAttributionFailure : $errorMessage")
        }
    }

    /**
     * Tracks activity creation and destruction as events
     */
    private class ActivityLogger : Application.ActivityLifecycleCallbacks {

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            val clazz = activity?.localClassName ?: "unknown"
            logActivityEvent("destroy", clazz)
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val clazz = activity?.localClassName ?: "unknown"
            logActivityEvent("create", clazz)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        private fun logActivityEvent(event: String, className: String) {
            // Produces the events `af_page_create` and `af_page_destroy`, each with the activity's
            // local class name under `af_class`.
            trackEvent2("af_page_$event", "af_class", className)
        }
    }

    /**
     * Sums the string's bytes as signed values and takes the remainder. For example, `"campaign"`
     * sums to 832, giving 2. Bytes above 0x7F count as negative, so a non-ASCII key can give a
     * negative result.
     */
    private fun hashMod(valString: String, modVal: Int): Int {
        var ret = 0
        valString.toByteArray().forEach {
            ret += it
        }
        return ret % modVal
    }


    /**
     * Reports the attribution information as an event,
     * masking the values of private keys
     * @param data AF attribution data
     */
    private fun logAttributionInfo(data: MutableMap<String, String>?) {
        // Holds pairs of entries: a bucket number, then `"key&value"`.
        val paramArray = arrayListOf<String>()

        val privateKey = arrayOf("ad_id", "adgroup", "adset", "adset_id", "advertising_id", "af_ad", "af_adset_id",
                "af_c_id", "af_click_lookback", "af_cost_model", "af_enc_data", "af_ip", "af_siteid",
                "af_sub_siteid", "af_sub1", "af_sub2", "af_sub3", "af_sub4", "af_sub5", "af_tranid",
                "af_ua", "android_id", "campaign", "campaignid", "click_url", "clickid", "cost_cents_USD",
                "idfa", "install_time", "loc_physical_ms", "mac", "orig_cost", "utm_campaign", "video_id")
        if (!data.isNullOrEmpty()) {
            for (key in data.keys) {
                if (TextUtils.isEmpty(key)) {
                    continue
                }
                // Keys over 20 characters are cut to 20 plus `"..."`; the bucket is computed from
                // this shortened form.
                val formatKey = if (key.length > 20) "${key.substring(0, 20)}..." else key
                var value = data[key]
                // Masking checks the full key, and empty values stay empty even for private keys.
                // For example, `campaign="summer"` adds `"2"` and `"campaign&XXX"`.
                value = if (TextUtils.isEmpty(value)) {
                    ""
                } else if (ArrayUtils.contains(privateKey, key)) {
                    "XXX"
                } else value

                paramArray.add(hashMod(formatKey, 10).toString())
                paramArray.add("$formatKey&$value")
            }
        }
        // The event is sent even when the data is empty; it then carries no parameters.
        EventReporter.logEventWithCategory("fun", "af_info", *paramArray.toTypedArray())
    }


    private fun sendAttributionAsync(data: MutableMap<String, String>?,
                                     eventDuration: Long, isOldRet: Boolean) {
            // Hands both uploads to `Dispatcher` as one `AttributionTask` instead of running them
            // inside the listener.
            Dispatcher.dispatch(AttributionTask(data, eventDuration, isOldRet),
                    0L, 2)
    }


    private class AttributionTask(val data: MutableMap<String, String>?,
                                  val eventDuration: Long,
                                  val isOldRet: Boolean) : Runnable {
        override fun run() {
            // The two uploads run in this order but check separate flags, so one can be skipped
            // while the other still runs.
            dispatchUpload(data)
            uploadToOss(data, eventDuration, isOldRet)
        }
    }




    private fun dispatchUpload(data: MutableMap<String, String>?) {
        // Once this flag is true, later conversion callbacks send nothing to `Statistics`.
        if (Prefs.prefs().getBoolean("fun-service-afattr-save", false)) {
            return
        }

        // An unchecked cast, so an app context that is not an `Application` throws here, unlike
        // the safe cast in `uploadToOss`.
        val context = AppContext.appContext as Application
        val extra = HashMap<String, Any?>()
        // This reaches `AdvertisingIdClient`, which must not be called on the main thread. A
        // failed fetch gives null, sent as `"unknown"`.
        val advertisingId = AttributionSource.fetchAdvertisingId(context).first
        extra["gaid"] = advertisingId ?: "unknown"
        extra["thirdpary"] = "af"
        extra["buyuserSource"] = ReferrerTracker.instance.source ?: ""
        extra["isBuyuser"] = ReferrerTracker.instance.isBuyUser
        val afExtra = HashMap<String, Any?>()
        if (data != null) {
            afExtra["attribution"] = data
            // `timestamp` is taken from the click timestamp; without data the key is absent, and a
            // missing field gives `""`.
            extra["timestamp"] = data["click-timestamp"] ?: ""
        }
        extra["af"] = afExtra
        campaignInfo?.let {
            extra["campaignInfo"] = it.campaignInfo ?: ""
        }
        // The flag is written before the track call, so this send happens at most once even if
        // `track` fails.
        Prefs.prefs().putBoolean("fun-service-afattr-save", true)
        Statistics.track(context, 2, extra)
    }
    /**
     * Uploads the attribution data as a JSON task
     */
    private fun uploadToOss(data: MutableMap<String, String>?, cost: Long, isOldRet: Boolean) {
        // The flag is set by the task callback when the upload succeeds; until then each run uploads again.
        if (Prefs.prefs().getBoolean("a-oss-af-save", false)) {
            return
        }
        val appContext = AppContext.appContext

        val context = appContext as? Application

        val id = appsFlyerUid
        // A failed advertising id fetch, or a context that is not an `Application`, falls back to
        // the AppsFlyer UID.
        val advertisingId = context?.let { AttributionSource.fetchAdvertisingId(it).first } ?: id
        val json = JSONObject()
        json.put("gaid", advertisingId)
        json.put("appsflyerKey", getValue())
        json.put("appsFlyerUID", id)
        json.put("rettime", cost)
        json.put("oldRet", isOldRet)
        // For example, version name `"1.2"` and code `12` give `"1.2-12"`.
        json.put("appversion", AppContext.getVersionName() + "-" + AppContext.getVersionCode())
        val attribution = JSONObject()
        data?.let {
            for (entry in data.entries) {
                attribution.put(entry.key, entry.value)
            }
        }
        json.put("attribution", attribution)
        val jsonStr = json.toString().toByteArray()
        // The millisecond timestamp makes each path unique; for example,
        // `"com.example.app/af/abc_1000"`.
        val path = "${AppContext.getAppPackageName()}/af/${advertisingId}_${System.currentTimeMillis()}"
        // The callback gets the same preference key that the guard at the top of this method
        // reads.
        val task = ByteTask(path, "Task:af_attribution", OssSaveCallback("a-oss-af-save"))
        task.content = jsonStr
        TaskHandler.submit(task)
    }


    /**
     * Listener of the upload task
     */
    private class TaskCallback(private val name: String) : TaskListener
}

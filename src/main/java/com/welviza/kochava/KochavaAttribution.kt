/*
 * Sets up the Kochava tracker with a guid and turns each attribution JSON it reports into a
 * traffic source, a campaign and saved records. configure must run first. It stores the guid and
 * installTime, replays any attribution the tracker already holds and posts the advertising-id
 * lookup. Later updates arrive through onAttributionUpdated. Both paths go through
 * handleAttribution, which writes prefs, sends events and posts an AttributionSaveTask. That task
 * reports to Statistics and submits an upload task, each skipped once its own prefs flag is set.
 */
package com.welviza.kochava

import android.app.Application
import android.content.Context
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.receiver.KOBroadcastReceiver
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.Prefs
import com.android.billing.compat.internal.PurchaseNotifier
import com.Z.core.StringStore
import com.welviza.AttributionSource
import com.welviza.CampaignInfo
import com.welviza.ReferrerTracker
import com.kochava.base.AttributionUpdateListener
import com.kochava.base.Tracker
import com.calsario.EventReporter
import com.task.queue.ByteTask
import com.task.queue.TaskHandler
import com.n.statistics.Statistics
import org.json.JSONObject
import java.util.Date

/**
 * Single shared instance, so guid, campaign and installTime written by configure are the values
 * the attribution handlers later read.
 */
internal object KochavaAttribution : StringStore, AttributionUpdateListener {

    private val TAG = KochavaAttribution::class.java.name
    private var guid: String? = null
    private var campaign: CampaignInfo? = null

    /**
     * Set by configure just before Tracker.configure; handleAttribution reports the current time
     * minus this value as the time offset.
     */
    private var installTime: Long = 0L

    override fun getKey() = "ko"

    /**
     * configure stores the guid here through setValue, so getValue returns the guid after a
     * successful configure and null before it.
     */
    private var attributionId: String? = null
    override fun getValue() = attributionId
    override fun setValue(value: String?) {
        attributionId = value
    }

    private var subscriberId: String? = null
    fun getSubscriberId(): String? = subscriberId

    fun setSubscriberId(id: String?) {
        subscriberId = id
    }

    fun configure(context: Context, guid: String?) {
        // A null or empty guid returns before anything is stored or configured, so no listener is
        // registered and no subscriber lookup is posted.
        if (guid.isNullOrEmpty()) {
            Logger.log(TAG, "guid is null")
            return
        }
        this.guid = guid
        setValue(guid)
        val appContext = context.applicationContext
        val config = Tracker.Configuration(appContext)
        config.setAppGuid(guid)
        config.setAttributionUpdateListener(this)

        if (DebugUtils.isDebuggable()) {
            config.setLogLevel(5)
        }

        installTime = System.currentTimeMillis()
        Tracker.configure(config)

        // Attribution the tracker already holds is handled at once with isOld true, which makes
        // its event key info_history instead of info.
        val attribution = attribution
        if (attribution.isNotEmpty()) {
            handleAttribution(attribution, true)
        }
        // The advertising-id lookup is posted to Dispatcher, so configure does not run it inline.
        Dispatcher.post(SubscriberIdFetcher(context), 0L, 2)

        PurchaseNotifier.registerReceiver(context, "purchaseStateChange", KOBroadcastReceiver())
    }

    private val isConfigured: Boolean
        get() = Tracker.isConfigured()

    private val deviceId: String
        get() = Tracker.getDeviceId()

    private val attribution: String
        get() = Tracker.getAttribution()

    private val installReferrer: String
        get() = Tracker.getInstallReferrer().referrer

    override fun onAttributionUpdated(attribution: String) {
        handleAttribution(attribution, false)
    }

    /**
     * A parse failure leaves json null, so hasAttribution stays false, the source stays Organic/0
     * and the exception message is added as an error pair.
     */
    private fun handleAttribution(attribution: String, isOld: Boolean) {
        var networkId: String? = null
        var network: String? = null
        var camepaign: String? = null
        var camepaignId: String? = null
        var country: String? = null
        Logger.log(TAG, "attribution: $attribution")

        var json: JSONObject? = null
        var hasError: String? = null
        try {
            json = JSONObject(attribution)
        } catch (e: Exception) {
            hasError = e.message
        }
        var hasAttribution = false
        if (json != null) {
            // Any value other than the exact string "false" counts as attributed, including a
            // missing key, which optString turns into "".
            hasAttribution = "false" != json.optString("attribution", "")
            if (hasAttribution) {
                networkId = json.optString("network_id")
                network = json.optString("network")
                camepaign = json.optString("campaign")
                camepaignId = json.optString("campaignid")
                country = json.optString("country")
            }

            // The campaign comes from site, then install_site, then site_id; if none is present,
            // campaign keeps its earlier value rather than being cleared.
            var campaignInfo = json.optString("site", null)
            if (campaignInfo == null) {
                campaignInfo = json.optString("install_site", null)
            }
            if (campaignInfo == null) {
                campaignInfo = json.optString("site_id", null)
            }
            if (campaignInfo != null) {
                campaign = CampaignInfo(campaignInfo)
            }
        }

        // source codes: 0 organic, 1 Facebook, 2 Google, 99 any other network
        var utmSource = "Organic"
        var asource = 0
        // Google is checked before Facebook. Network "Google Ads" with id "12" gives
        // googleadwords_int/2, and network "Snap" with id "7" gives "Snap(7)"/99. An empty
        // network_id keeps Organic/0 even when attributed.
        if (hasAttribution) {
            if (!networkId.isNullOrEmpty()) {
                if (network != null && network.contains("Google", true)) {
                    utmSource = "googleadwords_int"
                    asource = 2
                } else if (network != null && network.contains("Facebook", true)) {
                    utmSource = "Facebook Ads"
                    asource = 1
                } else {
                    utmSource = "$network($networkId)"
                    asource = 99
                }
            }
        }

        ReferrerTracker.instance.update(utmSource, asource, "ko")
        ReferrerTracker.instance.addCampaign("ko", campaign)

        val referrer = installReferrer
        val updateTime = System.currentTimeMillis()
        val updatedTimeOffset = updateTime - installTime

        Logger.log(TAG, "kochava: updatedTimeOffset: $updatedTimeOffset referrer: $referrer")

        // save the values to prefs
        Prefs.getInstance().put("ko_attribution", attribution)
        Prefs.getInstance().put("ko_referrer", referrer)

        // Entries alternate key then value; the third entry is the key info or info_history with
        // value network:networkId, e.g. "Facebook:5". When attributed, optString yields "" rather
        // than null, so the placeholder texts appear only for unattributed or unparsable input.
        val eventArgs = arrayListOf("attribution", hasAttribution.toString(),
            "info" + if (isOld) "_history" else "", "$network:$networkId",
                "campaignid", camepaignId ?: "no campaignid",
                "country", country ?: "no country",
                "campaign", camepaign ?: "no campaign",
                "time", updatedTimeOffset.toString(),
                "networkId", networkId ?: "not attributed")
        hasError?.let {
            eventArgs += arrayListOf("error", it)
        }
        // The source pair always comes last, e.g. utmSource "2:googleadwords_int".
        eventArgs.addAll(listOf("utmSource", "$asource:$utmSource"))

        val eventArray = eventArgs.toTypedArray()
        // The same key/value array goes both to the tracker as a custom event and to
        // EventReporter.
        trackEvent("fun_attribution", *eventArray)
        EventReporter.logEvent("ko_attribution", *eventArray)

        trackEvent("fun_referrer", "referrer", referrer)
        EventReporter.logEvent("ko_referrer", "referrer", referrer)

        scheduleAttributionSave(json, attribution, updatedTimeOffset, isOld)
    }

    /**
     * Only String, Long, Double, Boolean and Date values are attached; null, Int and any other
     * type are skipped without error.
     */
    private fun addEventProperty(event: Tracker.Event, k: String, v: Any?) {
        when (v) {
            is String -> event.addCustom(k, v)
            is Long -> event.addCustom(k, v)
            is Double -> event.addCustom(k, v)
            is Boolean -> event.addCustom(k, v)
            is Date -> event.addCustom(k, v)
        }
    }

    fun trackEvent(eventName: String, vararg kvs: String) {
        val properties = HashMap<String, String>()
        // kvs is read as key/value pairs, so an odd trailing key is dropped: (a, 1, b) gives
        // {a=1}. A repeated key keeps its last value, and an empty kvs sends an event with no
        // properties.
        for (i in 1..(kvs.size - 1) step 2) {
            properties[kvs[i - 1]] = kvs[i]
        }
        trackEvent(eventName, properties)
    }

    fun trackEvent(eventName: String, eventParameters: Map<String, Any?>?) {
        // Events sent before the tracker is configured are dropped, not queued.
        if (!isConfigured) {
            return
        }
        val event = Tracker.Event(eventName)
        eventParameters?.forEach { (key, value) ->
            addEventProperty(event, key, value)
        }
        Tracker.sendEvent(event)
    }

    private fun scheduleAttributionSave(jsonObject: JSONObject?, attribution: String, retTime: Long, oldRet: Boolean) {
        Dispatcher.post(AttributionSaveTask(jsonObject, attribution, retTime, oldRet), 0L, 2)
    }

    private fun saveToFunService(json: JSONObject?, attribution: String) {
        // The flag is written before Statistics.track is called, so this report is sent at most
        // once even if tracking later fails.
        val saved: Boolean = Prefs.getInstance().getBoolean("fun-service-koattr-save", false)
        if (saved) return

        // This cast throws if AppContext does not return an Application, while
        // uploadAttributionToOss uses as? and falls back to deviceId.
        val application = AppContext.getAppContext() as Application
        val extData = hashMapOf<String, Any?>()
        val gaid = AttributionSource.fetchAdvertisingId(application).first
        extData.put("gaid", gaid ?: "unknown")
        extData.put("thirdpary", "ko")
        extData.put("buyuserSource", ReferrerTracker.instance.source ?: "")
        extData.put("isBuyuser", ReferrerTracker.instance.isBuyUser)
        campaign?.let {
            extData.put("campaignInfo", it.campaignInfo ?: "")
        }
        if (json != null) {
            // The JSON timestamp is multiplied by 1000, and a missing or non-numeric timestamp
            // gives 0.
            extData.put("timestamp", json.optLong("timestamp") * 1000)
        }

        val attributionData = hashMapOf<Any, Any?>()
        attributionData.put("attribution", attribution)
        extData.put("ko", attributionData)

        Prefs.getInstance().put("fun-service-koattr-save", true)
        Statistics.track(application, 2, extData, true)
    }

    private fun uploadAttributionToOss(jsonObject: JSONObject?, attribution: String, retTime: Long, oldRet: Boolean) {
        // Unlike saveToFunService, this flag is set only by OssSaveCallback after a successful
        // upload, so each call before that submits another task.
        val saved: Boolean = Prefs.getInstance().getBoolean("a-oss-ko-save", false)
        if (saved) return
        val deviceId = deviceId
        val application = AppContext.getAppContext() as? Application
        val gaid = application?.let { AttributionSource.fetchAdvertisingId(it).first } ?: deviceId
        val referrer = installReferrer
        val attr = JSONObject().apply {
            put("guid", guid)
            put("deviceId", deviceId)
            put("rettime", retTime)
            put("oldRet", oldRet)
            put("attribution", attribution)
            put("referrer", referrer)
            put("gaid", gaid)
            put("appversion", "${AppContext.getVersionName()}-${AppContext.getVersionCode()}")
        }
        val payloadString = attr.toString()
        val payload = payloadString.toByteArray()
        // The millisecond suffix gives each submission its own key, e.g. pkg/ko/abc_123.
        val ossKey = "${AppContext.getAppPackageName()}/ko/${gaid}_${System.currentTimeMillis()}"
        val byteTask = ByteTask(ossKey, "Task:ko_attribution", OssSaveCallback("a-oss-ko-save"))
        byteTask.content = payload
        TaskHandler.submit(byteTask)
    }

    /**
     * Carries one handleAttribution call's values to Dispatcher; run reports to Statistics first
     * and then submits the upload.
     */
    class AttributionSaveTask(
        private val jsonObject: JSONObject?,
        private val attribution: String,
        private val retTime: Long,
        private val oldRet: Boolean
    ) : Runnable {

        override fun run() {
            KochavaAttribution.saveToFunService(jsonObject, attribution)
            KochavaAttribution.uploadAttributionToOss(jsonObject, attribution, retTime, oldRet)
        }
    }
}

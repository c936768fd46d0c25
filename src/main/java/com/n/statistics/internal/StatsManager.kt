/*
 * Holds the SDK state and turns tracked events into ActionEntry records for ActionDispatcher. init
 * must run first. It stores the application context and short name, registers the daily-open
 * activity callback, queues the one-time device report and schedules flushing. It then fetches a
 * server config whose result reschedules flushing. track normalizes keys, stamps the time and
 * wraps the map in an entry on the caller's thread. The worker thread then adds common parameters,
 * which may read the advertising id, and passes the entry to the dispatcher.
 */
package com.n.statistics.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.android.absbase.AppContext
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.Prefs
import com.server.request.ErrorMsg
import com.server.request.ResponseCallback
import com.server.request.Result
import com.server.request.TypedRequest
import com.n.statistics.Statistics.StatisticsListener
import com.sdk.statistics.internal.config.ConfigResponse
import com.sdk.statistics.util.DeviceInfo
import com.sdk.statistics.util.Logger

object StatsManager : Handler.Callback {
    @JvmStatic private lateinit var appContext: Context
    @JvmStatic private var appShortName: String? = null

    private var TAG = "ft_statistics"
    fun getTag() = TAG

    // APP首次安装时间戳
    @JvmStatic private var firstInstallTime: Long? = null

    // 调试模式下事件Id加10000
    @JvmStatic private var debugMode = false
    fun setDebugMode(enabled: Boolean) {
        debugMode = enabled
    }

    // 外部监听器
    @JvmStatic private var adIdProvider: StatisticsListener? = null

    fun init(context: Context, shortName: String, listener: StatisticsListener?) {
        appContext = context.applicationContext
        appShortName = shortName
        adIdProvider = listener

        (context as? Application)?.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        reportDeviceInfoOnce(context)
        applyConfig(null)
        requestConfig()
    }

    fun track(context: Context, eventId: Int, map: HashMap<String, Any?>,
              immediate: Boolean = false) {
        // Example: event 3 in debug mode is sent as 10003.
        enqueue(MessageWhat.SendEntry, if (debugMode) eventId + 10000 else eventId, map, immediate)
    }

    fun logEvent(event: String, vararg attributes: String) {
        adIdProvider?.onEvent(event, *attributes)
    }

    @JvmStatic private var gaid: String? = null
    /**
     * The listener's id takes priority over the reflective Play services lookup. Only a non-null
     * result is cached, so a miss is retried on the next call.
     */
    private fun getGaid(): String? {
        var r = gaid

        if (r == null) {
            r = adIdProvider?.getAdvertisingId(appContext)
                    ?: getAdvertisingId()
            r?.let { gaid = it }
        }

        return r
    }

    @JvmStatic private var aid: String? = null
    private fun getAid(): String? {
        var t = aid

        if (t == null) {
            t = DeviceInfo.getAndroidId(appContext)
            t?.let { aid = it }
        }

        return t
    }

    /**
     * Scans keys APP_FIRST_INSTALL_1 up to the current version code and caches the first value
     * found; for example, version code 3 checks suffixes 1, 2 and 3. When none exists it returns
     * null and scans again on the next call.
     */
    private fun getFirstInstallTime(): Long? {
        if (firstInstallTime == null) {
            val code = AppContext.getVersionCode()
            if (code >= 1) {
                for (i in 1..code) {
                    val key = "APP_FIRST_INSTALL_$i"
                    val value = Prefs.getInstance().getLong(key, -1L)
                    if (value != -1L) {
                        firstInstallTime = value
                        return value
                    }
                }
            }
        } else {
            return firstInstallTime
        }

        return null
    }

    private fun getDailyFirstOpenTime(): Long {
        return Prefs.getInstance().getLong("APP_D_F_O_T_qweqwesd", -1L)
    }

    private fun setDailyFirstOpenTime(time: Long) {
        Prefs.getInstance().putLong("APP_D_F_O_T_qweqwesd", time)
    }

    /**
     * Using reflection lets this compile and run without the Play services library; any failure,
     * including the class being absent, yields null.
     */
    private fun getAdvertisingId(): String? {
        try {
            val advertisingIdClient = Class.forName(
                    "com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val adInfo = advertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo",
                    Context::class.java).invoke(null, AppContext.getAppContext())
            return adInfo.javaClass.getDeclaredMethod("getId").invoke(adInfo) as? String
        } catch (e: Exception) {

        }
        return null

    }

    /**
     * 报告设备信息 (每台机器的每个app只报告一次)
     */
    private fun reportDeviceInfoOnce(context: Context) {
        val prefs = Prefs.getInstance(TAG)
        val deviceInfoReported = prefs.getBoolean(
                "statisics_devices_info", false)

        if (!deviceInfoReported) {
            val params = DeviceInfo.collectDeviceInfo(context)
            track(context, 1, params, true)

            prefs.putBoolean("statisics_devices_info", true)
        }
    }

    /**
     * 根据配置设置上传间隔, 并开始定时上传
     */
    private fun applyConfig(response: ConfigResponse?) {
        var intervalSeconds: Int? = null

        when (response?.type) {
            1 -> intervalSeconds = 0
            2 -> intervalSeconds = response?.delaySeconds
        }

        intervalSeconds?.let { dispatcher.setIntervalMillis(it * 1000L) }
        dispatcher.scheduleFlush()
    }

    /**
     * 请求统计配置
     */
    private fun requestConfig() {
        // Throws if init has not set a short name; the request carries this app's identity with
        // protocol 1.
        if (appShortName.isNullOrEmpty()) throw IllegalStateException("no init")

        val packageName = appContext.packageName
        val versionName = DeviceInfo.getAppVersionName(appContext)
        val versionCode = DeviceInfo.getAppVersionCode(appContext)
        val entry = ActionEntry(appShortName!!, packageName, versionName, versionCode, 1)

        TypedRequest("https://stats.example:12345/api/userInfo/config/find",
                ConfigResponse::class.java).setCallback(ConfigCallback()).addParams(entry.toMap()).send()
    }

    /**
     * 将key递归进行格式化（将'.'替换为'_'）
     */
    private fun normalizeKeys(map: HashMap<String, Any?>): HashMap<String, Any?> {
        val newMap = HashMap<String, Any?>()
        map.forEach {
            var key = it.key
            var value = it.value

            if (key.contains('.')) key = key.replace('.', '_')

            (value as? HashMap<String, Any?>)?.let { value = normalizeKeys(it) }

            newMap[key] = value
        }

        return newMap
    }

    /**
     * Runs on the caller's thread. The init check comes after normalizing, and a missing init
     * throws IllegalStateException. The entry holds exactly one data map.
     */
    private fun enqueue(what: Int, eventId: Int, a: HashMap<String, Any?>, immediate: Boolean) {
        val map = normalizeKeys(a)

        map["triggerTimeMillis"] = System.currentTimeMillis()

        if (appShortName.isNullOrEmpty()) throw IllegalStateException("no init")

        val packageName = appContext.packageName
        val versionName = DeviceInfo.getAppVersionName(appContext)
        val versionCode = DeviceInfo.getAppVersionCode(appContext)
        val entry = ActionEntry(appShortName!!, packageName, versionName, versionCode, eventId)

        entry.needsUpload = immediate
        entry.data.add(map)

        Message.obtain(workerHandler, what, entry).sendToTarget()
    }

    /**
     * 加入一下每个事件都需要携带的数据
     */
    private fun addCommonParams(map: HashMap<String, Any?>) {
        map["gaid"] = getGaid() ?: "unknown"
        map["aid"] = getAid() ?: "unknown"

        map["packageName"] = appContext.packageName
        map["versionCode"] = DeviceInfo.getAppVersionCode(appContext)
        map["versionName"] = DeviceInfo.getAppVersionName(appContext)

        map["sdkVersion"] = "1.3-SNAPSHOT"

        val firstInstallTime = getFirstInstallTime()
        if (firstInstallTime != null) map["firstInstallTime"] = firstInstallTime
    }

    private object MessageWhat {
        const val SendEntry = 1
    }

    /**
     * Object properties initialize in declaration order on first access to StatsManager, so the
     * worker thread and dispatcher exist before any init call runs.
     */
    private val workerThread = HandlerThread(TAG).apply { start() }
    private val workerHandler = Handler(workerThread.looper, this)
    private val dispatcher = ActionDispatcher()

    override fun handleMessage(msg: Message): Boolean {
        msg ?: return false

        when (msg.what) {
            MessageWhat.SendEntry -> {
                // The cast relies on enqueue being the only sender of SendEntry, and it always
                // attaches an ActionEntry.
                val entry = msg.obj as ActionEntry
                entry.data.forEach { addCommonParams(it) }

                if (Logger.isEnabled) Logger.logDebug(entry.toString())

                dispatcher.enqueue(entry)
            }
        }

        return true
    }

    /**
     * A failed config request leaves the interval and flush schedule set by init in place.
     */
    class ConfigCallback : ResponseCallback<ConfigResponse> {
        override fun onResult(result: Result<ConfigResponse>) {
            applyConfig(result.data)
        }

        override fun onError(error: ErrorMsg) {
        }
    }

    /**
     * 每天首次创建activity时上报
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Sends event 3 once per calendar day. The stored time starts at -1, so the first activity
        // ever also counts. The event is batched rather than sent immediately.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activity ?: return

            val now = System.currentTimeMillis()
            if (!DateUtils.isSameDay(getDailyFirstOpenTime(), now)) {
                setDailyFirstOpenTime(now)

                val map = HashMap<String, Any?>()
                map["activity"] = activity.localClassName
                track(appContext, 3, map)
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}

/*
 * Wires up SDK startup. The companion's init takes an application and an AppConfig, renames ad
 * modules through the config's third-party lookup and registers them with the loader. In the main
 * process only, it also starts config, attribution trackers, receivers and helpers, then logs the
 * install day. The single instance is built eagerly from the global app context when the companion
 * is first touched, so the application passed to init is only used to register ActivityTracker.
 * The CrashHandler is installed last, in every process.
 */
package com.Z.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.adsdk.core.app.CrashHandler
import com.adsdk.core.app.SplashLauncher
import com.welviza.ReferrerTracker
import com.welviza.appsflyer.AppsFlyerTracker
import com.welviza.kochava.KochavaAttribution
import com.Z.core.config.AdLoader
import com.Z.core.config.PriorityCache
import com.ads.admob.AdmobHelper
import com.gardadex.ConfigManager
import com.android.absbase.AppContext
import com.android.absbase.helper.CrashHelper
import com.android.absbase.receiver.CloseSystemDialogsWatcherReceiver
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.ProcessUtils
import com.installer.core.base.SdkInstaller
import com.calsario.EventReporter
import java.security.InvalidParameterException

/**
 * Private constructor: the companion's instance is the only one, so all state here is
 * process-wide.
 */
class AdSdk private constructor(val application: Application) {
    private val lifecycleCallbacks = ActivityTracker()
    private val eventTracker = CrashHandler()

    /**
     * Runs when the eager instance is built, so InstallTimeTracker is ready before checkInstallDay
     * reads it.
     */
    init {
        InstallTimeTracker.init()
    }

    /**
     * Replaced as a whole by init and holds defaults until then; the setter is private, but the
     * object's own fields stay writable, which setEnabled relies on.
     */
    var config: AppConfig = AppConfig()
        private set

    fun isConsentGranted() = ReferrerTracker.Companion.instance.isBuyUser

    /**
     * Prefers the referrer tracker's source and falls back to the config manager's utm source;
     * null when both are null.
     */
    fun getUserGroup(): String? {
        return ReferrerTracker.Companion.instance.source
                ?: ConfigManager.instance.utmSource
    }

    /**
     * Goes through the shared instance, which is this same object because the constructor is
     * private; it changes the current config, so a later init with a new AppConfig replaces the
     * flag.
     */
    fun setEnabled(enabled: Boolean) {
        AdSdk.instance.config.enabled = enabled
    }

    /**
     * Can be called before init; the CrashHandler holding this delegate is installed at the end of
     * init.
     */
    fun setExceptionHandler(exceptionHandler: CrashHelper.ExceptionHandler) {
        eventTracker.setDelegate(exceptionHandler)
    }

    private fun initDeferred() {
    }

    /**
     * Logs "assetup" on every call, but logs the install day only when it differs from the stored
     * one; the stored value starts at -1, so the first call always logs.
     */
    private fun checkInstallDay() {
        EventReporter.logEvent("assetup")
        val prefs = Prefs.getInstance()
        val asuser_installday = prefs.getLong("asuser_installday", -1L)
        // Whole days since install plus one, so the first 24 hours are day 1; e.g. 50 hours after
        // install gives 50 / 24 = 2, plus 1 = day 3.
        val curOffset = (System.currentTimeMillis() - InstallTimeTracker.getInstallTime()) / (1000 * 60 * 60 * 24L) + 1
        if (asuser_installday != curOffset) {
            EventReporter.logEvent("asuser", "installday", curOffset.toString())
            prefs.putLong("asuser_installday", curOffset)
        }
    }

    companion object AdSdkFactory {
        private val TAG = AdSdk::class.java.name
        /**
         * Created when the companion is first accessed, from AppContext's context cast to
         * Application; the cast throws if that context is not an Application.
         */
        val instance: AdSdk = AdSdk(AppContext.getAppContext() as Application)

        /**
         * A null application skips only the callback registration; each call registers the same
         * ActivityTracker again.
         */
        fun init(
                application: Application?,
                config: AppConfig?,
                listener: ValueListener?) {
            // Runs before the config null check, so it happens even when init then throws.
            SdkInstaller.installSDK()
            application?.registerActivityLifecycleCallbacks(instance.lifecycleCallbacks)
            // Inside apply, this is the singleton, so initDeferred, checkInstallDay and
            // eventTracker all refer to it.
            instance.apply {
                if (config == null) {
                    throw InvalidParameterException("Parameter cannot be null")
                }
                instance.config = config
                initDeferred()
                // Each module whose key resolves to a third-party name is renamed and reset before
                // the registry sees it; modules without a mapping pass through unchanged.
                config.adModules?.forEach {
                    val newValue = config.resolveThirdparty(it.key)
                    if (newValue != null) {
                        it.setName(newValue)
                        it.reset()
                    }
                }
                // A null module array becomes empty; this step runs in every process, unlike the
                // block below.
                AdLoader.getRegistry().init(config.adModules ?: arrayOf(), config.adsEnabled)
                // Everything up to checkInstallDay runs only in the main process; other processes
                // get the modules, the icon cache release and the crash handler only.
                if (ProcessUtils.isMainProcess(instance.application)) {
                    PriorityCache.instance.savePriority(
                            config.sizeLimit, config.countryCode)
                    ConfigManager.instance.init(config.loadTimeout, config.appName)
                    // Config values are passed by position together with three fixed numbers, so
                    // the argument order must match addPendingIds.
                    ConfigManager.instance.addPendingIds(
                            config.pageCount, config.version, config.userType, config.retryCount, config.columns, config.maxItems, config.pageSize, 13, 12, 9)
                    AdmobHelper.initializeAds(config.resolveThirdparty(AdmobHelper.adFactory.key))
                    // Debug logging is on when the app is debuggable or StubConfig reports
                    // enabled.
                    ReferrerTracker.Companion.setDebugEnabled(
                            DebugUtils.isDebuggable() || StubConfig.Companion.isEnabled())
                    ReferrerTracker.Companion.instance.init(
                            instance.application,
                            object : ValueListener {
                                // Ignores the incoming sourceUrl and forwards the config manager's
                                // utm source instead; a non-empty source first forces a full
                                // config refresh.
                                override fun onStore(sourceUrl: String?, sourceHash: Int?) {
                                    val source = ConfigManager.instance.utmSource
                                    if (!TextUtils.isEmpty(source)) {
                                        ConfigManager.instance.refreshAll(true)
                                    }
                                    listener?.onStore(source, sourceHash)
                                }
                            },
                            config.adRequest
                    )
                    // Keys come through resolveThirdparty, so ThirdPartyConfig values take
                    // priority over the config's own thirdpartyNames map.
                    AppsFlyerTracker.init(instance.application, config.resolveThirdparty(AppsFlyerTracker.getKey()))
                    KochavaAttribution.configure(
                            instance.application, config.resolveThirdparty(KochavaAttribution.getKey()))
                    CloseSystemDialogsWatcherReceiver.register(instance.application)
                    JobAssignmentService.startJobService(instance.application)
                    ScreenStatusBroadcastReceiver.init()
                    SplashLauncher.Companion.getInstance().reset()
                    ConfigProxy.register()
                    ConfigChangeObserver.register()
                    TimeSyncManager.Companion.getInstance().refresh()
                    AutoTimeSync.start()
                    IpLocator.start()
                    AppSingleton.Companion.createIfAbsent()
                    PlaceholderHelper.noop()
                    ActionReceiver.onReopen()
                    ScreenListenerHolder.init()
                    CoreSingleton.getInstance()
                    MpOpenHelper.release()
                    checkInstallDay()
                }
                IconBitmapCache.Companion.getInstance().release()
                eventTracker.install()
            }
        }
    }

    /**
     * Logs an "aspage" event per lifecycle step, tagged c, s, r, p, t or d, with the activity
     * class name or "unknown" for null; saving instance state is not logged.
     */
    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            val name = activity?.javaClass?.name ?: "unknown"
            EventReporter.logEvent("aspage", "page-c", name)

        }
        override fun onActivityStarted(activity: Activity?) {
            val name = activity?.javaClass?.name ?: "unknown"
            EventReporter.logEvent("aspage", "page-s", name)
        }

        override fun onActivityResumed(activity: Activity?) {
            val name = activity?.javaClass?.name ?: "unknown"
            EventReporter.logEvent("aspage", "page-r", name)
        }

        override fun onActivityPaused(activity: Activity?) {
            val name = activity?.javaClass?.name ?: "unknown"
            EventReporter.logEvent("aspage", "page-p", name)
        }

        override fun onActivityStopped(activity: Activity?) {
            val name = activity?.javaClass?.name ?: "unknown"
            EventReporter.logEvent("aspage", "page-t", name)
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
            val name = activity?.javaClass?.name ?: "unknown"
            EventReporter.logEvent("aspage", "page-d", name)
        }
    }
}

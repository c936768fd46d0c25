/*
 * Starts the app's services in a fixed order on each Application creation. Statistics comes first,
 * then the launch counters, the analytics proxies, the image-search history, sibling-app tracking,
 * billing, downloads, the install receiver and the recurring reminder job. The ad SDK starts last.
 * Only the ad SDK is guarded by a process-wide flag, so a second Application in the same process
 * skips it while every other step runs again.
 */
package com.galtevik.scanner

import com.Z.core.AdSdk
import com.android.absbase.ui.BaseApplication
import com.galtevik.scanner.ad.AdConfig2
import com.n.statistics.Statistics
import com.app.push.PushManager
import com.app.tracking.FlurryAnalyticsProxy
import com.galtevik.scanner.function.SpreadSoft
import com.galtevik.scanner.function.billing.BillingManager
import com.sdk.analytics.ProxyManager
import com.sdk.vendor.firebase.FirebaseAnalyticsProxy
import com.sdk.vendor.umeng.UmengAnalyticsProxy
import com.lorbelix.cache.HistoryManager
import com.raltano.scan.tags.RaltanoScan
import android.text.format.DateUtils
import com.galtevik.scanner.service.GeneralBroadcastReceiver
import com.galtevik.scanner.service.JobSchedulerService
import com.liulishuo.okdownload.OkDownloadProvider
import com.galtevik.scanner.function.notification.NotificationHelper

/**
 * The app's Application (registered in the manifest). BaseApplication initializes AppContext;
 * each part of the app adds its own start line here.
 */
class ScannerApplication : BaseApplication() {

    override fun onCreate() {
        // Runs before everything else, so the base class's setup is complete before any service
        // here starts.
        super.onCreate()
        Statistics.init(this, "scanner", null)
        // One launch more: install time, first run and today's sessions (the rate prompt reads them).
        ScannerPrefs.recordLaunch()
        // Analytics proxies (app keys in the settings); Umeng and Flurry bring their push proxies.
        ProxyManager.register(this, FirebaseAnalyticsProxy(ProxyManager.Proxy.Options().apply { tracking = true }))
            .register(this, UmengAnalyticsProxy(ProxyManager.Proxy.Options().apply {
                // Every proxy turns tracking on. Umeng takes its keys from string resources;
                // Flurry takes its API key and leaves its push options at their defaults.
                tracking = true
                eventName = getString(R.string.umeng_app_key)
                child = PushManager.PushProxy.ProxyOptions().apply { tag = getString(R.string.umeng_push_secret) }
            }))
            .register(this, FlurryAnalyticsProxy(ProxyManager.Proxy.Options().apply {
                tracking = true
                eventName = getString(R.string.flurry_api_key)
                child = PushManager.PushProxy.ProxyOptions()
            }))
        // the product image search and its item history (no API key is given in the code)
        HistoryManager.register(this, RaltanoScan(RaltanoScan.SearchOption("")))
        // Sibling apps and the install referrer: SpreadSoft starts on its first access.
        SpreadSoft.brotherPackages
        // Billing: the licence key and the subscriptions, on the engine before any purchase.
        BillingManager.init(getString(R.string.billing_public_key))
        // Downloads: okdownload's provider context (library manifests are not merged here).
        OkDownloadProvider.context = this
        // A social app's install posts the notification that opens its create form.
        NotificationHelper.registerInstallReceiver(this)
        // The local reminder: the job runs every four hours and reschedules itself.
        JobSchedulerService.scheduleJob(1, DateUtils.HOUR_IN_MILLIS * 4, GeneralBroadcastReceiver.BR_ACTION_LOCAL_NOTIFICATION)
        // The ad SDK with the app's networks and ad units, once per process (the test host makes
        // an Application for each test, and the networks register only once).
        if (!adsStarted) {
            // The flag is set before init is called, so a second onCreate in the same process
            // never starts the SDK again, even if the first init threw.
            adsStarted = true
            AdSdk.init(this, AdConfig2.adConfig, null)
        }
    }

    companion object {
        /**
         * Lives in the companion, so every ScannerApplication instance in the process shares it.
         * It is false again only in a new process.
         */
        private var adsStarted = false
    }
}

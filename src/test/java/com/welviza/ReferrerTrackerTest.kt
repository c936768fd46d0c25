/*
 * Robolectric tests of how ReferrerTracker classifies an install referrer, and of the AppsFlyer
 * upload flag. installedFromPlayWith fakes an installed store package, registers a service for the
 * referrer bind action, binds that action to a stub answering with the given referrer, then starts
 * the tracker with a listener that appends every stored (source, type) pair. Prefs are cleared
 * before each test so results from an earlier test cannot carry over.
 */
package com.welviza

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.Z.core.ValueListener
import com.appsflyer.AppsFlyerLib
import com.android.absbase.utils.Prefs
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.task.queue.TaskHandler
import com.task.queue.server.StorageServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferrerTrackerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Pairs are appended in order, so the tests read the latest result with last().
     */
    private val stored = mutableListOf<Pair<String?, Int?>>()

    @Before
    fun setUp() {
        Prefs.get().edit().clear().commit()
    }

    /**
     * The Play Store's referrer service as the real Install Referrer client finds and binds it,
     * answering with the given referrer; then the tracker starts as AdSdk.init starts it.
     */
    private fun installedFromPlayWith(referrer: String) {
        val action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
        val component = ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = component.packageName
            @Suppress("DEPRECATION")
            versionCode = 90_000_000
            applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
        })
        // The service and its intent filter let the package manager resolve the bind action to
        // this component.
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(action))
        val service = object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply {
                putString("install_referrer", referrer)
                putLong("install_begin_timestamp_seconds", 1_700_000_000L)
            }
        }
        // Only an intent with exactly this action and component is answered with the stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setComponent(component),
            component, service)

        ReferrerTracker.instance.init(app, object : ValueListener {
            override fun onStore(source: String?, type: Int?) {
                stored += source to type
            }
        }, null)
        // Idling lets the bind and the listener callback finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun referrerWithCampaignParametersIsPaid() {
        installedFromPlayWith("gclid=Cj0KCQiA&utm_campaign=spring")

        assertTrue(ReferrerTracker.instance.isBuyUser)
        assertEquals("adwords_cid", ReferrerTracker.instance.source)
        // The gclid key is expected to give source "adwords_cid" with type 2.
        assertEquals("adwords_cid" to 2, stored.last())
    }

    @Test
    fun emptyOrUnattributedReferrerStaysOrganic() {
        installedFromPlayWith("")

        assertFalse(ReferrerTracker.instance.isBuyUser)
        assertEquals(0, ReferrerTracker.instance.type)

        // a referrer with no attribution key resolves to -1, no attribution
        installedFromPlayWith("utm_content=banner")
        assertEquals(-1, ReferrerTracker.instance.type)
        assertFalse(ReferrerTracker.instance.isBuyUser)
    }

    @Test
    fun appsFlyerAttributionUploadSetsItsOnceOnlyFlag() {
        val server = StorageServer().start()
        // The system property sends TaskHandler uploads to the local server; the finally block
        // clears it and stops the server so other tests are unaffected.
        System.setProperty(TaskHandler.HOST_SETTING, server.host)
        try {
            // the SDK, started by the app's start, reports its conversion data again
            AppsFlyerLib.getInstance().startTracking(app)
            shadowOf(Looper.getMainLooper()).idle()
            // The flag is set off the main thread, so it is polled every 50 ms for at most 10
            // seconds.
            val deadline = System.currentTimeMillis() + 10_000
            while (!Prefs.get().getBoolean("a-oss-af-save", false) && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertTrue(Prefs.get().getBoolean("a-oss-af-save", false))
            assertTrue(server.objects.keys.any { it.contains("/af/") })
        } finally {
            System.clearProperty(TaskHandler.HOST_SETTING)
            server.stop()
        }
    }
}

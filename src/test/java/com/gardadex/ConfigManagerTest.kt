/*
 * Robolectric test that seeds a config holding maxCount 99 for id 17 in the scconfig store, marks
 * 17 as pending with ConfigManager and runs the scheduled jobs by hand. It then polls for up to 10
 * seconds until the stored value no longer holds 99, idling the main looper on each pass so work
 * posted there runs. Finally it checks that the reloaded config gives maxCount 10.
 */
package com.gardadex

import android.os.Looper
import com.android.absbase.AppContext
import com.android.absbase.service.JobAssignmentService
import com.dorbetor.rules.FrequencyConfig
import com.galtevik.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {

    @Test
    fun theScheduledRefreshReloadsAConfigIdFromTheLocalDefaults() {
        val store = AppContext.getAppContext().getSharedPreferences("scconfig", 0)
        store.edit().putString("17", """{"rules":[[{"maxCount":99}]]}""").commit()
        // The config server's address is a hidden string the app can't reach.
        ConfigManager.instance.init(R.raw.se, "hidden")
        ConfigManager.instance.addPendingIds(17)

        JobAssignmentService().runAssignments()
        val end = System.currentTimeMillis() + 10000
        while (store.getString("17", "")!!.contains("99")) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(10, ConfigManager.instance.getConfig(17, FrequencyConfig::class.java)!!.maxCount)
    }
}

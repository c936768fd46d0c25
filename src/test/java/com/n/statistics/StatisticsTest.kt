/*
 * Robolectric test of the statistics pipeline. Tracked events are written to the local store, and
 * a start whose upload interval has passed sends them to a local test server as a batch tagged
 * with the event id. After a successful upload the rows are gone. After a failed upload, with the
 * server stopped, the row stays and gets a new upload id. waitFor polls every 20 ms for up to 10
 * seconds because storing and uploading run off the test thread.
 */
package com.n.statistics

import com.android.absbase.utils.Prefs
import com.n.statistics.internal.store.StatisticsDao
import com.server.request.ServerRequest
import com.stats.server.StatsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun stored(eventId: Int) = StatisticsDao.queryAll()!!.filter { it.protocol == eventId }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A start after the upload interval has passed flushes the stored events. */
    private fun restartWithFlushDue() {
        // A last upload time of 0 makes the interval look long past, so the init that follows
        // flushes the stored events.
        Prefs.getInstance("ft_statistics").putLong("lastCRT_sdfsf", 0L)
        Statistics.init(app, "scanner", null)
    }

    @Test
    fun storedEventsGoUpAsOneBatchAndStayAfterAFailedUpload() {
        val server = StatsServer().start()
        System.setProperty(ServerRequest.HOST_SETTING, server.host)

        Statistics.track(app, 7, hashMapOf("screen.name" to "scan"))
        Statistics.track(app, 7, hashMapOf("screen.name" to "history"))
        waitFor { stored(7).size == 2 }

        restartWithFlushDue()
        waitFor { server.batches.any { it.optInt("protocol") == 7 } }
        val batch = server.batches.single { it.optInt("protocol") == 7 }
        assertEquals(2, batch.getJSONArray("data").length())
        // The second tracked event sits at index 1, and its dotted key screen.name arrives as
        // screen_name.
        assertEquals("history", batch.getJSONArray("data").getJSONObject(1).getString("screen_name"))
        assertTrue(stored(7).isEmpty())

        server.stop()
        Statistics.track(app, 8, hashMapOf("screen.name" to "share"))
        waitFor { stored(8).size == 1 }
        val firstId = stored(8)[0].uploadId
        restartWithFlushDue()
        waitFor { stored(8).any { it.uploadId != firstId } }
        assertEquals(1, stored(8).size)
        System.clearProperty(ServerRequest.HOST_SETTING)
    }
}

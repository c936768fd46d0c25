package com.android.absbase

import android.os.Looper
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Before
    fun setUp() {
        AppContext.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun batchedValuesReadBackFromAnotherLookupOfTheStore() {
        Prefs.Editor.edit(Prefs.get("update")).put("freq", 3).put("silent", true).put("body", "b").apply()

        val prefs = Prefs.getInstance("update")
        assertEquals(3, prefs.getInt("freq", 0))
        assertEquals(true, prefs.getBoolean("silent", false))
        assertEquals("b", prefs.getString("body", null))
        // readLong takes a value stored as Int; a missing key gives the default.
        assertEquals(3L, prefs.readLong("freq", 0L))
        assertEquals(-1L, prefs.readLong("none", -1L))
    }

    @Test
    fun delayedMainThreadTaskRunsOnlyAfterItsDelay() {
        var thread: Thread? = null
        Dispatcher.post(Runnable { thread = Thread.currentThread() }, 500L, 1)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertFalse(thread != null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}

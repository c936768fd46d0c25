/*
 * Checks that Dispatcher.post with a 500 ms delay runs its task on the main thread, and not before
 * the full delay has passed.
 */
package com.android.absbase

import android.os.Looper
import com.android.absbase.utils.Dispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Test
    fun delayedMainThreadTaskRunsOnlyAfterItsDelay() {
        var thread: Thread? = null
        Dispatcher.post(Runnable { thread = Thread.currentThread() }, 500L, 1)

        // Idling the looper for 499 ms moves the clock to one millisecond short of the delay, so
        // the task must not have run; the next millisecond reaches 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertFalse(thread != null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}

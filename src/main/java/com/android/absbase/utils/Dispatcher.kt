package com.android.absbase.utils

import android.os.Looper
import com.android.absbase.utils.async.AsyncExecutor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * A Runnable that carries its own delay and mode; runSelfAdaptation picks the thread.
 */
abstract class Dispatcher
(private val delayMillis: Long, private val mode: Int) : Runnable {

  companion object Launcher {

    // The other names callers use for schedule, and for running a ready-made task.
    fun post(runnable: Runnable?, delay: Long, mode: Int) = schedule(runnable, delay, mode)
    fun dispatch(runnable: Runnable?, delay: Long, mode: Int) = schedule(runnable, delay, mode)
    fun runDelayed(runnable: Runnable?, delay: Long = 0L, mode: Int = 1) = schedule(runnable, delay, mode)
    fun runAsync(runnable: () -> Unit) = schedule(runnable, 0L, 2)
    fun runWithDelay(runnable: () -> Unit) = schedule(runnable, 0L, 1)
    fun post(task: Dispatcher) = task.runSelfAdaptation()
    fun schedule(task: Dispatcher) = task.runSelfAdaptation()

    /**
     * Builds a one-off task and dispatches it at once with the given delay and mode.
     */
    fun schedule(runnable: () -> Unit, delay: Long, mode: Int) {
      FunctionTask(runnable, delay, mode, delay, mode).runSelfAdaptation()
    }

    fun schedule(runnable: Runnable?, delay: Long, mode: Int) {
      RunnableTask(runnable, delay, mode, delay, mode).runSelfAdaptation()
    }

    class FunctionTask
    constructor(private val function: () -> Unit, private val delay: Long,
                private val mode: Int, superDelay: Long, superMode: Int)
      : Dispatcher(superDelay, superMode) {
      override fun run() {
        function.invoke()
      }
    }

    class RunnableTask
    constructor(private val runnable: Runnable?, private val delay: Long,
                private val mode: Int, superDelay: Long, superMode: Int)
      : Dispatcher(superDelay, superMode) {
      override fun run() {
        runnable?.let {
          it.run()
        }
      }
    }
  }

  constructor(mode: Int) : this(0, mode)

  /**
   * Run task according to [mode]: 0 runs it on the calling thread, 1 on the main thread
   * (directly when already there without delay), 2 through [AsyncExecutor.executeOnBackground],
   * 3 on a one-off scheduled executor.
   * @param delay execute runnable later with this many milliseconds.
   * default value is the [delayMillis] used in constructor
   */
  fun runSelfAdaptation(delay: Long = delayMillis) {
    when {
      // Mode 0 ignores the delay and runs synchronously.
      this.mode == 0 -> run()
      this.mode == 1 -> {
        // Runs inline only on the main thread with zero delay; a delayed call from the main thread
        // is still posted.
        if (Looper.getMainLooper() == Looper.myLooper() && delay == 0L) {
          run()
          return
        } else {
          AsyncExecutor.postOnMainThread(this, delay)
        }
      }
      this.mode == 2 -> AsyncExecutor.executeOnBackground(this, delay)
      this.mode == 3 -> {
        // Each call creates its own single-thread pool; shutdown still lets the already scheduled
        // task run, then the thread ends. Modes other than 0–3 do nothing.
        val scheduledExecutor = Executors.newScheduledThreadPool(1)
        scheduledExecutor.schedule(this, delay, TimeUnit.MILLISECONDS)
        scheduledExecutor.shutdown()
      }
    }
  }
}

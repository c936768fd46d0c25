/*
 * Runs background work on one shared thread pool and posts work to the main thread. The pool is
 * AsyncTask's THREAD_POOL_EXECUTOR, assigned when the object is first initialized, so every
 * submission shares it. A Handler on the main looper is built lazily and serves both main-thread
 * posting and the wait before delayed background work.
 */
package com.android.absbase.utils.async

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.android.absbase.utils.Preconditions
import java.util.concurrent.Executor

object AsyncExecutor {

    private lateinit var executor: Executor
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    init {
        initExecutor()
    }

    private fun initExecutor() {
        @Suppress("DEPRECATION")
        executor = AsyncTask.THREAD_POOL_EXECUTOR
    }

    @Suppress("DEPRECATION")
    fun <P> executeTask(asyncTask: AsyncTask<P, *, *>, vararg params: P) {
        Preconditions.checkNotNull(asyncTask, "Unable to execute null AsyncTask.")
        Preconditions.checkMainThread("AsyncTask must be executed on the main thread")
        asyncTask.executeOnExecutor(executor, *params)
    }

    fun postOnMainThread(runnable: Runnable, delay: Long) {
        mainHandler.postDelayed(runnable, delay)
    }

    /** Runs on the shared pool; a delay is waited out on the main looper first. */
    fun executeOnBackground(runnable: Runnable, delay: Long) {
        // A delay of zero or less skips the main-looper hop and submits at once.
        if (delay > 0) mainHandler.postDelayed({ executor.execute(runnable) }, delay) else execute(runnable)
    }

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}

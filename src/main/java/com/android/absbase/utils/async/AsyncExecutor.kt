package com.android.absbase.utils.async

import android.os.AsyncTask
import com.android.absbase.utils.Preconditions
import java.util.concurrent.Executor

object AsyncExecutor {

    private lateinit var executor: Executor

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
        // executeOnExecutor must be called on the main thread, so this fails fast instead of
        // failing inside AsyncTask.
        Preconditions.checkMainThread("AsyncTask must be executed on the main thread")
        // Tasks go to the shared thread pool, so they run in parallel rather than one at a time.
        asyncTask.executeOnExecutor(executor, *params)
    }

}

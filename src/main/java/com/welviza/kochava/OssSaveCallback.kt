/*
 * Sets its prefs key to true when a queued task succeeds, so the uploader checking that key stops;
 * failures leave it unset.
 */
package com.welviza.kochava

import com.android.absbase.utils.Prefs
import com.task.queue.Task
import com.task.queue.TaskListener

internal class OssSaveCallback(private val key: String) : TaskListener {

    override fun onSuccess(taskName: String?, task: Task<out Any>?) {
        Prefs.getInstance().put(key, true)
    }

    override fun onFailed(taskName: String?, task: Task<out Any>?, exception: Exception?) {
        // Ignore
    }
}

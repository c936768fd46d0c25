package com.Z.core.config.view

import android.content.Context
import com.Z.core.isForeground
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.Splash2Activity

interface AdGate {
    fun proceed()

    /**
     * Runs [runnable] immediately if the app is in the foreground; otherwise hands it
     * to [Splash2Activity].
     */
    fun runWhenReady(
        context: Context?,
        runnable: Runnable
    ) {
        // A null context falls back to the application context.
        val app = context ?: AppContext.getAppContext()
        // In the foreground the runnable runs at once on the calling thread; otherwise
        // Splash2Activity holds it as a pending action.
        if (app.isForeground()) {
            runnable.run()
        } else {
            Splash2Activity.addPendingAction(runnable)
        }
    }
}

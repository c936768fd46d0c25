/*
 * Sends "as" category events from the main process only, appending the consent flag and user group
 * to the caller's attributes.
 */
package com.Z.core

import com.android.absbase.AppContext
import com.android.absbase.utils.ArrayUtils
import com.android.absbase.utils.ProcessUtils
import com.calsario.EventReporter

object AnalyticsTracker {

    /**
     * The appended pairs map "usertype" to the consent flag and "buyuser" to the user group, or
     * "unknown" when the group is null; other processes return without logging.
     */
    @JvmStatic
    fun trackEvent(event: String, vararg attributes: String) {
        if (!ProcessUtils.isMainProcess(AppContext.getAppContext())) {
            return
        }
        val attrs = ArrayUtils.concat(
                attributes,
                arrayOf(
                        "usertype",
                        AdSdk.instance.isConsentGranted().toString(),
                        "buyuser",
                        AdSdk.instance.getUserGroup() ?: "unknown"))
        EventReporter.logEventWithCategory("as", event, *attrs)
    }
}

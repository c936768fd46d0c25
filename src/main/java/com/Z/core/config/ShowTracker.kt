/*
 * Sends one analytics event per shown ad, with priority passed as a decimal string; analytics()
 * returns the same object so calls can chain.
 */
package com.Z.core.config

import com.calsario.EventReporter

/** Reports each shown ad of a request (AdLoader) to analytics. */
object ShowTracker {
    fun analytics(): ShowTracker = this

    fun logShow(priority: Int, unitId: String, placement: String, extra: String) {
        EventReporter.logEventWithCategory(
            "ad", "show", "unitid", unitId, "placement", placement, "priority", priority.toString(), "extra", extra
        )
    }
}

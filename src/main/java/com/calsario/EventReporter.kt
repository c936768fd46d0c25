/*
 * Sends analytics events through ProxyManager.EventBuilder, attaching attributes given as flat
 * key, value pairs. logEventWithCategory builds a combined event name and hands it to logEvent,
 * while logEventList does the same work as logEvent but takes a nullable List. A null event name
 * sends nothing. With debugging on, an odd attribute count throws before anything is sent; with it
 * off, the unpaired last entry is skipped.
 */
package com.calsario

import android.text.TextUtils
import com.android.absbase.AppContext
import com.sdk.analytics.ProxyManager

object EventReporter {

    fun logEventWithCategory(category: String?, event: String?, vararg attributes: String) {
        // The name is joined with an underscore, so category "home" and event "open" give
        // "home_open"; a null category is rendered by the string template as "null".
        logEvent("${category}_$event", *attributes)
    }

    fun logEvent(event: String?, vararg attributes: String) {
        event?.let {
            val builder = ProxyManager.EventBuilder(AppContext.getAppContext(), event)
            // This check comes before any attribute is added. Without debugging, 3 attributes give
            // the range 0 until 2 step 2, so only i = 0 runs and the third entry is dropped.
            if (ProxyManager.debugEnabled && attributes.size % 2 != 0) {
                throw RuntimeException("statisics attributes size %2 != 0")
            }
            // Attributes are key, value pairs; a pair with an empty key or value is dropped.
            // Fewer than two entries means no pair, so the event is sent without attributes.
            for (i in 0 until attributes.size - 1 step 2) {
                if (TextUtils.isEmpty(attributes[i])) continue
                if (TextUtils.isEmpty(attributes[i + 1])) continue
                builder.addAttribute(attributes[i], attributes[i + 1])
            }
            builder.send()
        }
    }

    fun logEventList(event: String?, attributes: List<String>?) {
        event?.let {
            val builder = ProxyManager.EventBuilder(AppContext.getAppContext(), event)
            if (ProxyManager.debugEnabled && attributes != null && attributes.size % 2 != 0) {
                throw RuntimeException("statisics attributes size %2 != 0")
            }
            // A null list is treated as empty: 0 until -1 is an empty range, so the loop does not
            // run and the event is sent with no attributes.
            for (i in 0 until attributes.orEmpty().size - 1 step 2) {
                if (attributes == null) break
                if (TextUtils.isEmpty(attributes[i])) continue
                if (TextUtils.isEmpty(attributes[i + 1])) continue
                builder.addAttribute(attributes[i], attributes[i + 1])
            }
            builder.send()

        }
    }
}

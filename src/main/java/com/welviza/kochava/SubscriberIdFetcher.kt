/*
 * Fetches the advertising id off the configure call, stores it as KochavaAttribution's subscriber
 * id and links it to the tracker as "Subscriber ID"; a null id changes nothing.
 */
package com.welviza.kochava

import android.content.Context
import com.welviza.AttributionSource
import com.kochava.base.Tracker

internal class SubscriberIdFetcher(context: Context) : Runnable {

    private val context: Context

    init {
        this.context = context
    }

    override fun run() {
        val advertisingId = AttributionSource.fetchAdvertisingId(context).first
        advertisingId?.let {
            KochavaAttribution.setSubscriberId(it)
            val idLink = Tracker.IdentityLink().add("Subscriber ID", it)
            Tracker.setIdentityLink(idLink)
        }
    }
}

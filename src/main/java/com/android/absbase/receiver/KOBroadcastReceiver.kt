package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welviza.kochava.KochavaAttribution

/**
 * Registered by KochavaAttribution for the billing's purchase-state broadcasts: each one goes to
 * Kochava as an event named by the action, with the purchase's state, price and ids.
 */
class KOBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        KochavaAttribution.trackEvent(intent.action ?: return, hashMapOf<String, Any?>(
            "state" to intent.getIntExtra("state", -1).toLong(),
            "price" to intent.getFloatExtra("price", 0f).toDouble(),
            "currency" to intent.getStringExtra("currency"),
            "subscriptionId" to intent.getStringExtra("subscriptionId"),
            "orderId" to intent.getStringExtra("orderId")))
    }
}

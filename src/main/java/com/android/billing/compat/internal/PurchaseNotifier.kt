/*
 * Delivers purchase state changes within the app process through LocalBroadcastManager.
 * sendPurchaseState packs state, price, currency, subscription id, order id, original JSON and
 * signature into an intent with the purchaseStateChange action. A receiver registered through
 * registerReceiver with that action receives it.
 */
package com.android.billing.compat.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal object PurchaseNotifier {

    fun sendBroadcast(context: Context, intent: Intent) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(intent)
    }

    fun registerReceiver(context: Context, action: String, receiver: BroadcastReceiver) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // The filter holds only the given action, so the receiver sees just that one.
        val filter = IntentFilter()
        filter.addAction(action)
        localBroadcastManager.registerReceiver(receiver, filter)
    }

    fun sendPurchaseState(context: Context,
                          state: Int, price: Float,
                          currency: String,
                          subscriptionId: String,
                          orderId: String,
                          originalJson: String,
                          signature: String,
                          userId: String?) {
        val intent = Intent("purchaseStateChange")
        intent.putExtra("state", state)
        intent.putExtra("price", price)
        intent.putExtra("currency", currency)
        intent.putExtra("subscriptionId", subscriptionId)
        intent.putExtra("orderId", orderId)
        // A null userId leaves the extra absent rather than stored as null.
        if (userId != null) intent.putExtra("userId", userId)
        intent.putExtra("originalJson", originalJson)
        intent.putExtra("signature", signature)
        sendBroadcast(context, intent)
    }
}

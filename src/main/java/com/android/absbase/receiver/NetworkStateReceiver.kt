package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.android.absbase.AppContext
import com.android.absbase.utils.NetworkUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners of connectivity changes. The one instance registers itself on the
 * application context when first asked for.
 */
@Suppress("DEPRECATION")
class NetworkStateReceiver private constructor() : BroadcastReceiver() {

    enum class NetworkState { STATE_CONNECTED, STATE_DISCONNECTED }

    enum class NetworkType { TYPE_VPN, TYPE_OTHER }

    interface NetworkStateListener {
        fun onNetworkLost()
        fun onStateChanged(networkType: NetworkType, networkState: NetworkState)
        fun onNetworkConnected()
    }

    private val listeners = CopyOnWriteArrayList<NetworkStateListener>()

    fun addListener(listener: NetworkStateListener) {
        listeners.addIfAbsent(listener)
    }

    fun getNetworkState() =
        if (NetworkUtils.isNetworkConnected()) NetworkState.STATE_CONNECTED else NetworkState.STATE_DISCONNECTED

    override fun onReceive(context: Context, intent: Intent) {
        val state = getNetworkState()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val type = if (connectivity.activeNetworkInfo?.type == ConnectivityManager.TYPE_VPN) NetworkType.TYPE_VPN
            else NetworkType.TYPE_OTHER
        for (listener in listeners) {
            listener.onStateChanged(type, state)
            if (state == NetworkState.STATE_CONNECTED) listener.onNetworkConnected() else listener.onNetworkLost()
        }
    }

    companion object {
        private val receiver by lazy {
            NetworkStateReceiver().also {
                AppContext.getAppContext().registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }

        @JvmStatic
        fun getInstance() = receiver
    }
}

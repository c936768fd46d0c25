/*
 * Reports whether an active network exists and is connected, using the app-wide context's
 * ConnectivityManager; any exception during the lookup yields false.
 */
package com.android.absbase.utils

import android.content.Context
import android.net.ConnectivityManager
import com.android.absbase.AppContext

object NetworkUtils {

  @JvmStatic
  fun isNetworkConnected(): Boolean {
    var result = false
    try {
      val connectivityManager = AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val activeNetworkInfo = connectivityManager.activeNetworkInfo
      result = activeNetworkInfo != null && activeNetworkInfo.isConnected
    } catch (e: Exception) {
    }

    return result
  }
}

/*
 * Fetches the device's advertising ID through Google Play services and logs it under the
 * controller's tag; any exception is caught and dropped.
 */
package com.Z.core.config.view.consent

import android.content.Context
import com.android.absbase.helper.log.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdTask(private val context: Context) : Runnable {
  override fun run() {
    try {
      val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
      Logger.log(PresageController.logTag, "ggid: ${info.id}")
    } catch (e: Exception) {
    }
  }
}

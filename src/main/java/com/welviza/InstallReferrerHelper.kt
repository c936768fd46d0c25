/*
 * Reads the Play install referrer and feeds it into attribution tracking. setCallback stores the
 * callback and connects. The setup listener then logs the connection state and reads
 * ReferrerDetails only when the client is ready. It logs the install time once, saves a non-empty
 * referrer and passes it to handleReferrer, which has the callback re-resolve attribution and logs
 * the change. After that, postReferrer queues a one-time upload of the raw details and the client
 * is disconnected. resolveAttribution maps referrer query parameters to a (type, source) pair for
 * the callback to use.
 */
package com.welviza

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.calsario.EventReporter
import com.android.absbase.AppContext
import com.android.absbase.helper.LogHelper
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.SharedPrefs
import com.android.absbase.utils.Dispatcher
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.n.statistics.Statistics
import java.util.ArrayList
import java.util.HashMap

class InstallReferrerHelper : AttributionSource {

  companion object {
    private val FACTORY = object : AttributionSource.AttributionFactory<InstallReferrerHelper> {
      override fun create(context: Context): AttributionSource = InstallReferrerHelper()
    }
  }

  /**
   * Non-null only between connectClient and disconnect; the listener reads it to fetch the
   * details.
   */
  private var referrerClient: InstallReferrerClient? = null
  /**
   * Receives the parsed referrer in handleReferrer; when null, the referrer is only logged and
   * uploaded.
   */
  private var callback: AttributionSource.AttributionCallback? = null

  /**
   * The callback is stored before connecting because the setup listener uses it; a failure to
   * build or start the client is logged and swallowed, so no referrer result follows.
   */
  override fun setCallback(context: Context, callback: AttributionSource.AttributionCallback?) {
    this.callback = callback;
    try {
      connectClient(context);
    } catch (e: Throwable) {
      LogHelper.printStackTrace(e)
    }
  }

  private fun connectClient(context: Context) {
    referrerClient = InstallReferrerClient.newBuilder(context)
        .build()
    referrerClient?.startConnection(object : InstallReferrerStateListener {
      override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // msg carries the numeric response code into the uploaded retInfo, with ":" and the
        // exception message appended if reading the details throws.
        var msg: String = responseCode.toString()
        when (responseCode) {
          InstallReferrerClient.InstallReferrerResponse.OK -> EventReporter.logEvent("asinstallref", "state", "ok")
          InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> EventReporter.logEvent("asinstallref", "state", "unavailable")
          InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> EventReporter.logEvent("asinstallref", "state", "not_supported")
          else -> {
            EventReporter.logEvent("asinstallref", "state", "unknown")
          }
        }
        var response: ReferrerDetails? = null
        try {
          // When the client is not ready, response stays null and only the state and msg reach the
          // upload.
          response = if (referrerClient?.isReady == true) {
            referrerClient?.installReferrer
          } else {
            null
          }
        } catch (e: Throwable) {
          LogHelper.printStackTrace(e)
          msg += ":${e.message}"
        }

        // Read before the new referrer is saved, so postReferrer gets the value kept from an
        // earlier connection, or null the first time.
        val alreadyRecorded = SharedPrefs.getInstance().getString("IRP_ALREADY_RECORD_REFERRER", null)
        if (response != null) {
          response.referrerClickTimestampSeconds
          val installTime: Long = response.installBeginTimestampSeconds
          try {
            // The library reports seconds while formatInstallTime is given milliseconds, e.g. 12 s
            // becomes 12000.
            val timestamp = formatInstallTime(installTime * 1000)
            // The flag is set only after a successful log, so the install time is logged once; a
            // formatting failure leaves the flag unset for a later attempt.
            if (!SharedPrefs.getInstance().getBoolean("IRP_ALREADY_RECORD_TIME",
                    false)) {
              EventReporter.logEvent("asinstalltime", "time", timestamp)
              SharedPrefs.getInstance().putBoolean("IRP_ALREADY_RECORD_TIME",
                  true)
            }
          } catch (ignore: Exception) {
          }

          val referer = response.installReferrer
          // An empty referrer is neither saved nor handled, so the previously saved referrer
          // stays.
          if (!TextUtils.isEmpty(referer)) {
            SharedPrefs.getInstance().putString("IRP_ALREADY_RECORD_REFERRER",
                referer)
            handleReferrer(referer)
          }
        }
        // Runs even when response is null so the failure state is still uploaded; disconnect
        // follows because the details are read once per connection.
        postReferrer(response, alreadyRecorded, msg)
        disconnect()
      }

      override fun onInstallReferrerServiceDisconnected() {
        this@InstallReferrerHelper.disconnect()
      }
    })
  }

  /**
   * A second call, e.g. from onInstallReferrerServiceDisconnected after setup, finds the client
   * null and ends nothing.
   */
  private fun disconnect() {
    try {
      referrerClient?.endConnection()
    } catch (e: Throwable) {
      LogHelper.printStackTrace(e)
    }
    referrerClient = null
  }

  private fun handleReferrer(referrer: String) {
    if (DebugUtils.isDebuggable()) {
      LogHelper.d("asinstallref", "installReferrer：$referrer")
    }

    val params = AttributionSource.parseQueryString(referrer)
    // Attribution is read before and after report so the change can be logged; report with newUser
    // true makes the callback re-resolve even when a source is already stored.
    callback?.let { callback ->
      val infos = callback.getAttribution()
      val oldType = infos.first
      val oldSource = infos.second
      callback.report(referrer, params, true)

      val infos2 = callback.getAttribution()
      val newSource = infos2.second
      val newType = infos2.first
      EventReporter.logEvent("asinstallref_diff", "diff", "$oldSource=$newSource", "difftype",
          "$oldType=$newType")

      // asotob marks a move from organic 0 to any non-zero type, asbtoo the reverse; e.g. 0 to 99
      // logs asotob, while -1 to 99 logs neither.
      if (oldType == 0 && newType != 0) {
        EventReporter.logEvent("asotob", "diff", "$oldSource=$newSource", "difftype",
            "$oldType=$newType")
      } else if (oldType != 0 && newType == 0) {
        EventReporter.logEvent("asbtoo", "diff", "$oldSource=$newSource", "difftype",
            "$oldType=$newType")
      }
    }
    try {
      val infoBuilder = ArrayList<String>()
      for ((key, value) in params.entries) {
        // Values longer than 20 characters are masked, e.g. utm_source=google-play stays as it is
        // but a long gclid is logged as gclid=XXX.
        infoBuilder.add("$key=${if (value.length > 20) "XXX" else value}")
      }
      val infoStr = infoBuilder.joinToString("&")
      EventReporter.logEvent("asinstallref", "referrer", infoStr)
    } catch (ignore: Exception) {
    }
  }

  /**
   * True as soon as any listed key is present, whatever its value; an empty map yields false.
   */
  private fun hasAdParams(params: Map<String, String>): Boolean {
    val adParams = arrayOf("advertising_id", "google_aid", "idfa", "clickid", "click_id",
        "mat_click_id",
        "mat_tracking_id",
        "adsplayload", "utm_term", "pid", "utm_campaign", "channel", "pcampaignid")
    var hasAffParams = false
    for (p in adParams) {
      hasAffParams = params.containsKey(p)
      if (hasAffParams) {
        break;
      }
    }
    return hasAffParams
  }

  private fun postReferrer(response: ReferrerDetails?, prevReferrer: String?, retInfo: String) {
    Dispatcher.schedule(Runnable {
      reportGpAttribution(response, prevReferrer, retInfo)
    }, 0L, 2)
  }

  private fun reportGpAttribution(response: ReferrerDetails?, prevReferrer: String?, retInfo: String) {
    // The upload happens at most once: this flag is checked first and set just before
    // Statistics.track, so any later connection returns here.
    if (SharedPrefs.getInstance().getBoolean("fun-service-gpattr-save", false)) {
      return
    }
    val context = AppContext.getContext() as Application
    val data = HashMap<String, Any?>()
    // A missing advertising id is sent as "unknown".
    data["gaid"] = AttributionSource.fetchAdvertisingId(context).first ?: "unknown"
    data["thirdpary"] = "gp"
    // Reads the tracker after handleReferrer has already run report, so the upload reflects the
    // re-resolved state.
    data["buyuserSource"] = ReferrerTracker.instance.source ?: ""
    data["isBuyuser"] = ReferrerTracker.instance.isBuyUser

    val gp = HashMap<String, Any>()
    // Without details, gp holds only retInfo and, if one was saved earlier, prevReferrer.
    response?.let {
      gp["installReferrer"] = it.installReferrer ?: ""
      gp["installBeginTimestampSeconds"] = it.installBeginTimestampSeconds
      gp["googlePlayInstantParam"] = it.googlePlayInstantParam
      gp["referrerClickTimestampSeconds"] = it.referrerClickTimestampSeconds
    }
    prevReferrer?.let {
      gp["prevReferrer"] = it
    }
    gp["retInfo"] = retInfo
    data["gp"] = gp

    SharedPrefs.getInstance().putBoolean("fun-service-gpattr-save", true)
    Statistics.track(context, 2, data)
  }

  // Type codes: -1 no attribution, 0 Play organic, 2 AdWords, 99 other source.
  override fun resolveAttribution(referrer: String, params: Map<String, String>,
                                  oldInfo: Pair<Int, String>): Pair<Int, String?>? {
    // Checks run in order, e.g. utm_source=google-play&utm_medium=organic gives (0, google-play),
    // utm_source=fb gives (99, fb), and with no utm_source campaignid or gclid gives AdWords
    // before any other key is looked at.
    if (params.isEmpty()) {
      return Pair(-1, "unknown");
    }
    val newSource = params["utm_source"]
    if (newSource.isNullOrEmpty()) {
      val cid = params["campaignid"]
      if (!cid.isNullOrEmpty()) {
        return Pair(2, "adwords_cid")
      }

      // Only the key is checked, so a gclid with an empty value still counts as AdWords.
      if (params.containsKey("gclid")) {
        return Pair(2, "adwords_cid")
      }

      // Checked before the named-source keys, so utm_campaign together with utm_medium=cpc yields
      // unknownbu rather than cpc.
      if (hasAdParams(params)) {
        return Pair(99, "unknownbu")
      }

      for (key in arrayOf("media_source", "utm_medium", "agency")) {
        val source = params[key]
        if (!source.isNullOrEmpty()) {
          return Pair(99, source)
        }
      }
    } else if ("google-play" == newSource && params["utm_medium"] == "organic") {
      return Pair(0, newSource);
    } else {
      // Any other non-empty utm_source, including google-play without an organic medium, counts as
      // an attributed 99.
      return Pair(99, newSource);
    }
    // Reached when no utm_source is set and none of the other checks match, e.g. when only
    // utm_content is present.
    return Pair(-1, "unknown")
  }
}

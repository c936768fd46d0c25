/*
 * Reads the Play install referrer once the referrer client's setup reports back, logs it as an
 * ss_referrer event and then ends the client's connection. Any other response code only ends the
 * connection.
 */
package com.galtevik.scanner.function

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.calsario.EventReporter

/**
 * SpreadSoft's referrer request: once the Play Store answers, the install referrer is logged and
 * the client released.
 */
class ReferrerCallback(private val client: InstallReferrerClient) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        try {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                EventReporter.logEvent("ss_referrer", "referrer", client.installReferrer.installReferrer ?: "")
            }
            client.endConnection()
        } catch (e: Exception) {
        }
    }

    /**
     * A dropped service connection is ignored and nothing retries, so no referrer is logged for
     * that attempt.
     */
    override fun onInstallReferrerServiceDisconnected() {
    }
}

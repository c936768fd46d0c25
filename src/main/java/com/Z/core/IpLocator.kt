/*
 * Looks up the device's public IP address, country code and city from two JSON web services,
 * trying the primary service first and the other as a fallback, inside a LookupTask run on the
 * Dispatcher. Results land in the read-only public properties. Listeners added before a country
 * code exists wait in a queue and are released once, either after a successful lookup or after the
 * retries run out. A timestamp in Prefs throttles repeated lookups, and network-loss callbacks
 * restart the whole flow through start().
 */
package com.Z.core

import android.text.TextUtils
import com.android.absbase.receiver.NetworkStateReceiver
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.Prefs
import com.calsario.EventReporter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

object IpLocator {
    private val TAG = IpLocator::class.java.simpleName
    /**
     * Both URLs are decoded from Base64 in init, before any lookup can use them.
     */
    private var IP_API_URL = ""
    private var GEO_API_URL = ""
    /**
     * Held for the whole of LookupTask.run, so lookups scheduled close together run one after
     * another.
     */
    private val lock = Any()
    private val listeners = ArrayList<Listener>()
    /**
     * Stays empty until a lookup succeeds; addListener uses this emptiness to decide between
     * queueing a listener and calling it at once.
     */
    var countryCode: String = ""
        private set
    var city = ""
        private set
    var ipAddress: String = ""
        private set
    var networkConnected = false
        private set
    /**
     * Counts consecutive failed lookups since the last success and is reset to 0 on success.
     */
    private var retryCount = 0
    /**
     * Starts true, which skips the Prefs throttle for the first lookup; it is set false after the
     * first success.
     */
    private var vpnConnected = true
    private var networkReceiver: NetworkStateReceiver? = null

    init {
        IP_API_URL = Base64Util.decodeBase64("aHR0cDovL2lwLWFwaS5jb20vanNvbg==")
        GEO_API_URL = Base64Util.decodeBase64("aHR0cHM6Ly9pcGluZm8uaW8vanNvbg==")
    }

    @JvmStatic
    fun start() {

        // Adds the network listener only once; later start() calls just refresh the network state
        // and schedule a new lookup.
        if (networkReceiver == null) {
                networkReceiver = NetworkStateReceiver.getInstance()
            networkReceiver?.addListener(NetworkListener())

        }

        updateNetworkState()

        Dispatcher.schedule(LookupTask(3))
    }

    fun addListener(listener: Listener) {
        // The check and the add share the lock with dispatchListeners, but the immediate callback
        // runs outside the lock, on the caller's thread.
        synchronized(listeners) {
            if (TextUtils.isEmpty(countryCode)) {
                listeners.add(listener)
                return
            }
        }
        listener.onAvailable()
    }

    @Synchronized
    private fun updateNetworkState() {
        val lastState = networkConnected
        networkConnected = NetworkStateReceiver.getInstance()
            .getNetworkState() == NetworkStateReceiver.NetworkState.STATE_CONNECTED
        if (lastState != networkConnected) {
            val s = if (networkConnected) "Connected" else "Disconnected"
        }
    }

    private fun dispatchListeners() {
        // Each queued listener fires once; the queue is emptied as they are taken.
        val pending = synchronized(listeners) {
            val copy = ArrayList(listeners)
            listeners.clear()
            copy
        }
        pending.forEach { listener ->
            listener.onAvailable()
        }
    }

    interface Listener {
        fun onAvailable()
    }


    @Throws(Exception::class)
    private fun fetchResponse(apiUrl: String): String {
        var respose: String
        val conn = URL(apiUrl).openConnection() as HttpURLConnection

        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        // Reading responseCode performs the request; with the timeouts above, a slow server fails
        // after about 5 seconds per phase, and the exception is thrown to the caller.
        val responseCode = conn.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val inputStream = conn.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
            val s = StringBuilder()

            var line = reader.readLine()
            var str = line ?: ""
            while (line != null) {
                s.append(str).append("\n")
                line = reader.readLine()
                str = line ?: str
            }
            inputStream.close()

            respose = s.toString()
        } else {
            // A non-200 status becomes a JSON body such as {"responseCode":404}; the fetchers then
            // find no country and record "responseCode:404" as the reason.
            val jsonObject = JSONObject()
            jsonObject.put("responseCode", responseCode)
            respose = jsonObject.toString()
        }
        conn.disconnect()
        return respose
    }

    private fun fetchFromGeoApi(): Result<Boolean, Any> {
        var isSuccess = false
        var failReason = ""
        try {
            val response = fetchResponse(GEO_API_URL)
            if (!TextUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                // Trimming drops leading and trailing characters at or below space; country and IP
                // are required, while city may stay empty.
                val country = jsonObject.optString("country", "").trim { it <= ' ' }
                val ip = jsonObject.optString("ip", "").trim { it <= ' ' }
                val city = jsonObject.optString("city", "").trim { it <= ' ' }
                if (TextUtils.isEmpty(country) || TextUtils.isEmpty(ip)) {
                    val responseCode = jsonObject.optInt("responseCode", -1)
                    failReason = "responseCode:$responseCode"
                } else {
                    countryCode = country
                    ipAddress = ip
                    this.city = city
                    isSuccess = true
                }
            } else {
                failReason = "null"
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            failReason = e.message ?: ""
        } catch (e: IOException) {
            e.printStackTrace()
            failReason = e.message ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            failReason = e.message ?: ""
        }
        return Result(isSuccess, failReason)
    }

    private fun fetchFromIpApi(): Result<Boolean, Any> {
        var isSuccess = false
        var failReason = ""
        try {
            val response = fetchResponse(IP_API_URL)

            if (!TextUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                val countryCode = jsonObject.optString("countryCode", "").trim { it <= ' ' }
                // This service names the IP field "query" and the country field "countryCode"; the
                // this. prefix separates the properties from the local variables of the same name.
                val ipAddress = jsonObject.optString("query", "").trim { it <= ' ' }
                val city = jsonObject.optString("city", "").trim { it <= ' ' }
                if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(ipAddress)) {
                    val responseCode = jsonObject.optInt("responseCode", -1)
                    failReason = "responseCode:$responseCode"
                } else {
                    this.countryCode = countryCode
                    this.ipAddress = ipAddress
                    this.city = city
                    isSuccess = true
                }
            } else {
                failReason = "null"
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            failReason = e.message ?: ""
        } catch (e: IOException) {
            e.printStackTrace()
            failReason = e.message ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            failReason = e.message ?: ""
        }
        return Result(isSuccess, failReason)
    }

    private class LookupTask constructor(mode: Int) : Dispatcher(mode) {

        override fun run() {
            synchronized(lock) {
                val currentTimeMillis = System.currentTimeMillis()
                val lastTime = Prefs.getPrefs()
                    .getLong("CU_L_R_IP", 0)
                val interval: Long
                // When InstallTimeTracker.isRunLongerThan(14400000L) (4 hours) is false, the
                // minimum gap between lookups is 60 s; otherwise it is one hour. Example: with the
                // last success at T, a run at T + 30 s returns early under the 60 s gap.
                if (!vpnConnected) {
                    if (!InstallTimeTracker.isRunLongerThan(14400000L)) {
                        interval = 60 * 1000L
                    } else {
                        interval = 3600000L
                    }
                    if (currentTimeMillis - lastTime < interval) {
                        return
                    }
                }
                var result = fetchFromIpApi()
                var errorMsg = ""
                if (!result.first) {
                    // Keeps the primary service's failure reason, so the error event can report
                    // both reasons joined by "&&".
                    errorMsg = result.second as? String ?: ""
                    result = fetchFromGeoApi()
                }
                if (result.first) {
                    Prefs.getPrefs()
                        .putLong("CU_L_R_IP", currentTimeMillis)
                    retryCount = 0
                    vpnConnected = false
                    val infoMsg = "$networkConnected:$countryCode:$city:$ipAddress"
                    EventReporter.logEvent(
                        "test_uuii",
                        *arrayOf(
                            "info",
                            infoMsg,
                            "nct",
                            countryCode,
                            "nci",
                            city,
                            "ni",
                            ipAddress
                        )
                    )
                    dispatchListeners()
                } else {
                    // Failures one to three each call runSelfAdaptation with 300000 ms (5
                    // minutes); the fourth consecutive failure releases the queued listeners
                    // without assigning any new location data.
                    if (retryCount < 3) {
                        retryCount += 1
                        runSelfAdaptation(300000L)
                    } else {
                        dispatchListeners()
                    }
                    val erroInfo = "$errorMsg&&" + result.second
                    EventReporter.logEvent("test_uuii", *arrayOf("error", erroInfo))
                }
            }
        }
    }

    private class NetworkListener : NetworkStateReceiver.NetworkStateListener {
        override fun onNetworkLost() {
            // Restarts the flow: the receiver is already set, so this refreshes networkConnected
            // and schedules another lookup.
            start()
        }

        override fun onStateChanged(
            networkType: NetworkStateReceiver.NetworkType,
            networkState: NetworkStateReceiver.NetworkState
        ) {
            // Sets networkConnected true only for a connected VPN network; any other type or state
            // sets it false.
            networkConnected = networkType == NetworkStateReceiver.NetworkType.TYPE_VPN &&
                    networkState == NetworkStateReceiver.NetworkState.STATE_CONNECTED
        }

        override fun onNetworkConnected() {
        }
    }
}

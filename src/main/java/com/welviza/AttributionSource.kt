package com.welviza

import android.content.Context
import com.Z.core.Result
import com.android.absbase.utils.DebugUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Resolves an origin attribution into a type and reference, and reports results through a callback
 * set by the host.
 */
interface AttributionSource {
    /**
     * Transform origin attribution to the final one
     * @param orginRef Origin attribution reference
     * @param attrs Attribution attrs
     * @param oldinfo Previous attribution type and reference
     * @return Final attribution type and reference
     */
    fun resolveAttribution(orginRef: String, attrs: Map<String, String>,
                           oldinfo: Pair<Int, String>): Pair<Int, String?>?

    /**
     * Set attribution source's call back
     * @param context Host context
     * @param callback Call back for Attribution report
     */
    fun setCallback(context: Context, callback: AttributionCallback?)

    /**
     * Attribution call back interface, used by the
     * attribution source to report its result
     */
    interface AttributionCallback {
        /**
         * Reports an attribution result
         * @param result Final attribution result
         * @param infos Origin infos
         * @param attrUpload Attribution upload flag
         */
        fun report(result: String, infos: Map<String, String>, attrUpload: Boolean)

        /**
         * Final attribution result of the source
         * @return Type and reference
         */
        fun getAttribution(): Pair<Int, String?>
    }

    /**
     * Attribution Source Factory interface
     */
    interface AttributionFactory<T> {
        /**
         * Create Attribution from the host Context
         * @param context Host context
         * @return Attribution
         */
        fun create(context: Context): AttributionSource
    }

    companion object {

        /**
         * Holds the last non-null advertising id fetched. Nothing clears it, so later calls reuse
         * it without another lookup.
         */
        private var cachedAdId: String? = null

        /**
         * Returns the cached or newly fetched advertising id
         * together with the error message of a failed fetch
         */
        fun fetchAdvertisingId(application: Context): Result<String?, String?> {
            // The result carries the id (or null) first and the error message of a failed fetch
            // second. Both are null when the lookup returns no id without throwing.
            var res: String? = null
            var error: String? = null
            // An empty cached id is treated like a missing one, so the lookup runs again.
            if (cachedAdId.isNullOrEmpty()) {
                try {
                    res = AdvertisingIdClient.getAdvertisingIdInfo(application)?.id
                    if (res != null) {
                        cachedAdId = res
                    }
                } catch (e: Throwable) {
                    if (DebugUtils.isDebuggable()) {
                        e.printStackTrace()
                    }
                    error = e.message
                }
            } else {
                res = cachedAdId
            }
            return Result(res, error)
        }

        fun parseQueryString(query: String?): MutableMap<String, String> {
            val params: MutableMap<String, String> = HashMap()
            if (query == null) return params
            var decodedQuery: String = query
            var pairDelimiter = "&"
            var valueDelimiter = "="
            // If decoding throws on a malformed escape, the query stays encoded, so the split uses
            // the encoded forms of '&' and '='.
            try {
                decodedQuery = URLDecoder.decode(decodedQuery, "UTF-8") ?: decodedQuery
            } catch (e: Exception) {
                pairDelimiter = "%26"
                valueDelimiter = "%3D"
            }
            // Decoding runs before splitting, so an encoded '&' inside a value also splits it.
            // Example: "a=1&b&c=2=3&" gives {a=1, b="", c=2}. The trailing '&' is dropped, and
            // parts after a second '=' are ignored.
            val urlParams = decodedQuery
                .split(pairDelimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in urlParams.indices) {
                val pair = urlParams[i].split(valueDelimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pair.isEmpty()) {
                    continue
                } else {
                    if (pair.size > 1) {
                        params[pair[0]] = pair[1]
                    } else {
                        params[pair[0]] = ""
                    }
                }
            }
            return params
        }
    }

    fun formatInstallTime(milliSeconds: Long): String {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone, and Locale.US keeps the digits ASCII.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return formatter.format(Date(milliSeconds))
    }
}

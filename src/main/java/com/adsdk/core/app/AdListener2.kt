/*
 * Fetches remote configs by id and falls back to bundled JSON. request sends the ids and force
 * flag to the server; an error or an unparsable reply switches to answerLocally, which copies only
 * the requested ids out of the raw resource. Every outcome is posted through deliver rather than
 * called directly. shouldRefresh tells the caller whether its last fetch is over two hours old.
 */
package com.adsdk.core.app

import com.android.absbase.AppContext
import com.android.absbase.utils.Dispatcher
import com.server.request.ServerRequest
import org.json.JSONObject

/**
 * ConfigManager's requester: asks the config server at [url] for the configs by id and, when it
 * can't be reached, answers them from the local defaults, the raw JSON resource [resId] (an
 * object keyed by config id). Callbacks come on the main thread.
 */
class AdListener2(private val resId: Int, private val url: String?) {

    fun shouldRefresh(lastFetchTime: Long): Boolean =
            System.currentTimeMillis() - lastFetchTime > REFRESH_INTERVAL_MS

    fun request(option: AdRequestOption) {
        // The ids travel as one comma-joined string; for example, [12, 13] becomes "12,13".
        val params = mapOf<String, Any?>("ids" to option.ids.joinToString(","), "force" to option.force)
        ServerRequest(url ?: "").addParams(params).setCallback(object : ServerRequest.ResponseCallback {
            override fun onError(e: Exception?) {
                answerLocally(option)
            }

            override fun onData(r: String?) {
                val response = try {
                    // A null body becomes "", which JSONObject rejects, so it also falls back to
                    // local answers.
                    JSONObject(r ?: "")
                } catch (e: Exception) {
                    answerLocally(option)
                    return
                }
                deliver { option.callback.onSuccess(response, System.currentTimeMillis()) }
            }
        }).send()
    }

    private fun answerLocally(option: AdRequestOption) {
        val defaults = try {
            JSONObject(AppContext.getAppContext().resources.openRawResource(resId)
                    .bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            deliver { option.callback.onFailure(AdError.NO_CONFIG) }
            return
        }
        val response = JSONObject()
        for (id in option.ids) {
            // Ids absent from the defaults are left out; asking for 12 and 99 with only 12 bundled
            // answers with just 12.
            defaults.optJSONObject(id.toString())?.let { response.put(id.toString(), it) }
        }
        deliver { option.callback.onSuccess(response, System.currentTimeMillis()) }
    }

    private fun deliver(action: () -> Unit) {
        Dispatcher.schedule(action, 0L, 1)
    }

    interface Callback {
        fun onSuccess(response: JSONObject?, serverTime: Long)

        fun onFailure(error: AdError)
    }

    enum class AdError(val code: Int) {
        NOT_INITIALIZED(-1), NO_IDS(-2), NO_CONFIG(-3)
    }

    class AdRequestOption(val callback: Callback) {
        var ids = IntArray(0)
            private set
        var force = false
            private set

        fun ids(vararg ids: Int): AdRequestOption {
            this.ids = ids
            return this
        }

        fun force(force: Boolean): AdRequestOption {
            this.force = force
            return this
        }
    }

    companion object {
        /**
         * 2 * 60 * 60 * 1000 = 7,200,000 ms, that is two hours.
         */
        private const val REFRESH_INTERVAL_MS = 2 * 60 * 60 * 1000L
    }
}

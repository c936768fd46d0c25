package com.gardadex

import android.text.TextUtils
import android.util.SparseArray
import com.Z.core.IpLocator
import com.adsdk.core.app.AdListener2
import com.dorbetor.rules.StrategyRules.RuleConfig
import com.dorbetor.rules.StrategyRules
import com.android.absbase.AppContext
import com.android.absbase.helper.Logger
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.Prefs
import org.json.JSONObject
import java.lang.ref.SoftReference

/**
 * Manages remote configuration loading and caching.
 * <p>
 * This class fetches remote config data, persists it via
 * SharedPreferences, and exposes it through {@link StrategyRules}.
 * It schedules periodic refresh jobs, tracks the IDs to refresh,
 * and notifies listeners when specific rules are updated.
 * </p>
 */
class ConfigManager private constructor() {
    /**
     * Last country code seen from IpLocator. It starts null, so the first non-null code reported
     * forces a refresh.
     */
    private var source: String? = null
    private var requester: AdListener2? = null
    private var lastFetchTime: Long = 0

    private val pendingIds: MutableSet<Int> = HashSet()

    private var memoryCache = SoftReference<MutableMap<String, String>?>(null)
    private var parsedCache = SoftReference<SparseArray<StrategyRules<*>>?>(null)
    /**
     * Holds at most one listener per config ID. registerListener keeps the first one registered.
     */
    private val listeners: MutableMap<Int, ConfigListener?> = LinkedHashMap()


    class RefreshTask : JobAssignmentService.Task2 {
        private var lastRun: Long = 0

        // This is a no-op until an ID is pending. lastRun still advances, so the next attempt
        // waits a full interval.
        override fun run() {
            instance.refreshAll()
            lastRun = System.currentTimeMillis()
        }

        override fun shouldRun(): Boolean {
            // lastRun starts at 0, so the first check after scheduling always passes.
            return System.currentTimeMillis() - lastRun > getIntervalMillis()
        }

        override fun getIntervalMillis(): Long {
            // 2 h = 7,200,000 ms.
            return 2 * 60 * 60 * 1000L
        }
    }

    var utmSource: String
        get() = Prefs.getPrefs().getString(utmSourceKey, "") ?: ""
        set(utmSource) {
            Prefs.getPrefs().putString(utmSourceKey, utmSource)
        }

    /**
     * Initializes the ConfigManager.
     * <p>
     *   This method sets up the AdListener2 request handler, schedules the background refresh task,
     *   and registers a location listener that refreshes all configs when the country code changes.
     * </p>
     * @param sourceId The source identifier passed to the requester.
     * @param region The region passed to the requester.
     */
    fun init(sourceId: Int, region: String?) {
        requester = AdListener2(
            sourceId,
            region
        )
        JobAssignmentService.startJobService(AppContext.getAppContext())
        JobAssignmentService.addListener(RefreshTask())

        IpLocator.addListener(object : IpLocator.Listener {
            override fun onAvailable() {
                val code: String? = IpLocator.countryCode
                // The compare happens before source is updated, so a forced refresh runs once per
                // distinct code. A null code never triggers one while source is still null.
                if (code != source) {
                    refreshAll(true)
                    source = code
                }
            }
        })
    }

    /**
     * Generates a unique string key for the given config ID.
     * <p>
     *   Used to identify configurations in caches and storage preferences.
     * </p>
     * @param id The remote config integer ID.
     */
    private fun keyFor(id: Int): String {
        // Gives the plain decimal form, e.g. 42 -> "42". Stored entries are found only when the
        // server key uses that same form.
        return "" + id
    }

    /**
     * Adds IDs to the set of pending configurations to be refreshed.
     * <p>
     *   IDs added here will be included in the next batch fetch operation.
     * </p>
     * @param ids Varargs list of config IDs.
     */
    fun addPendingIds(vararg ids: Int) {
        // The set drops duplicates. IDs are never removed here, so every ID ever added is
        // refetched on each refreshAll.
        if (ids.isNotEmpty()) {
            for (id in ids) {
                pendingIds.add(id)
            }
        }
    }

    /**
     * Forces a refresh for all currently pending configuration IDs.
     * <p>
     *   Triggers a request to fetch the latest values for all IDs in the pending set.
     * </p>
     */
    fun refreshAll(force: Boolean = false) {
        if (pendingIds.size == 0) {
            return
        }
        fetch(force, *pendingIds.toIntArray())
    }

    /**
     * Refreshes a single configuration ID by wrapping it in a fetch request.
     *
     * @param id       The specific config ID to refresh.
     * @param forceNow Whether to force the request.
     */
    fun refreshId(id: Int, forceNow: Boolean) {
        fetch(forceNow, id)
    }

    /**
     * Fetches configuration data for the specified IDs from the remote server.
     * <p>
     *   Handles success/failure responses via an internal callback.
     * </p>
     * @param forceNow Whether to force the request.
     * @param ids      Varargs list of config IDs to retrieve.
     */
    fun fetch(forceNow: Boolean, vararg ids: Int) {
        fetchWithCallback(
            object : AdListener2.Callback {
                override fun onSuccess(response: JSONObject?, serverTime: Long) {
                    // Recorded even when response is null, so shouldRefresh sees the fetch as
                    // done.
                    lastFetchTime = serverTime
                    if (response != null) {
                        parseJsonConfigs(response)
                    }
                }

                override fun onFailure(error: AdListener2.AdError) {
                    // Failures are only logged, and only in debuggable builds. The stored values
                    // stay as they were.
                    if (DebugUtils.isDebuggable()) {
                        Logger.error(
                            tag,
                            "error:" + error.code
                        )
                    }
                }
            },
            forceNow, *ids
        )
    }

    /**
     * Fetches specific remote configs with a custom callback.
     * <p>
     *   This method allows for granular control over the request handling logic.
     * </p>
     * @param callback The listener to handle success or failure responses.
     * @param forceNow Whether to force the request.
     * @param ids      The specific config IDs to fetch.
     */
    fun fetchWithCallback(
        callback: AdListener2.Callback?,
        forceNow: Boolean, vararg ids: Int
    ) {
        // With no callback there is nowhere to report a result, so the request is dropped
        // silently.
        if (callback == null) {
            return
        }
        // Init is checked before the ID list, so an uninitialized manager reports NOT_INITIALIZED
        // even for an empty call.
        if (requester == null) {
            callback.onFailure(AdListener2.AdError.NOT_INITIALIZED)
            return
        }
        if (ids.isEmpty()) {
            callback.onFailure(AdListener2.AdError.NO_IDS)
            return
        }
        val options: AdListener2.AdRequestOption =
            AdListener2.AdRequestOption(callback).ids(*ids).force(forceNow)
        requester?.request(options)
    }

    /**
     * Parses the JSON response and updates the internal storage.
     *
     * Iterates through keys in the root JSON object, treating each key as a config ID
     * and its value as the configuration data. Updates memory/disk cache and notifies listeners.
     *
     * @param payload The JSONObject received from the remote request.
     */
    private fun parseJsonConfigs(payload: JSONObject) {
        // The whole parsed cache is dropped first, so the next loadConfig re-parses from the new
        // strings. IDs missing from this payload are also re-read from storage.
        parsedCache = SoftReference<SparseArray<StrategyRules<*>>?>(null)
        val keys: Iterator<*> = payload.keys()
        while (keys.hasNext()) {
            val rawKey = keys.next() as String
            try {
                // Values that are not JSON objects are skipped without touching stored data.
                val segmentObj = payload.optJSONObject(rawKey)
                if (segmentObj != null) {
                    val serializedSegment = segmentObj.toString()
                    // The value is stored before the key is parsed as an Int. A non-numeric key is
                    // still persisted, but its listener is never called.
                    storeValue(rawKey, serializedSegment, true)
                    val numericId = rawKey.toInt()
                    notifyListeners(numericId, serializedSegment)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Invokes the registered listener for a specific config ID change.
     */
    private fun notifyListeners(id: Int, value: String?) {
        val l: ConfigListener? = listeners[id]
        l?.onConfigChanged()
    }

    /**
     * Registers a listener to receive updates for a specific config ID.
     *
     * @param id       The config ID to listen for.
     * @param listener The callback for change events.
     */
    fun registerListener(id: Int, listener: ConfigListener?) {
        // The ID is queued for refresh even when listener is null.
        addPendingIds(id)
        if (listener != null) {
            // A later listener for the same ID is ignored; it does not replace the first.
            if (!listeners.containsKey(id)) {
                listeners[id] = listener
            }
        }
    }

    /**
     * Interface for receiving notifications about remote config updates.
     *
     * Provides a callback mechanism to inform listeners when a specific set of
     * configurations has been successfully refreshed or modified.
     */
    interface ConfigListener {
        /**
         * Called when the configuration data associated with the registered ID has changed.
         */
        fun onConfigChanged()
    }

    /**
     * Stores the serialized config string for a key in memory and optionally persistence.
     */
    private fun storeValue(key: String, `val`: String, persist: Boolean) {
        // The in-memory map is softly held and may be cleared under memory pressure. Disk then
        // stays the source of truth.
        var map = memoryCache.get()
        if (map == null) {
            map = HashMap()
            memoryCache = SoftReference<MutableMap<String, String>?>(map)
        }
        map[key] = `val`
        if (persist) {
            val context = AppContext.getAppContext()
            // Mode 0 is MODE_PRIVATE. apply() writes asynchronously, and the memory copy is
            // already updated.
            context.getSharedPreferences(prefsName, 0)
                .edit()
                .putString(key, `val`)
                .apply()
        }
    }

    /**
     * Retrieves a specific configuration object from the local store based on its ID.
     * <p>
     *   This method loads the rules and returns their first {@link RuleConfig},
     *   or null if the configuration is missing or invalid.
     * </p>
     *
     * @param id         The unique identifier for the configuration set.
     * @param configType The expected class type of the configuration.
     * @return The matching {@link RuleConfig}, or null if not found.
     */
    fun <TConfig : RuleConfig?, T : StrategyRules<TConfig>?> getConfig(
        id: Int, configType: Class<T>?
    ): TConfig? {
        val rules = loadConfig(id, configType)
        return if (rules != null) rules.firstConfig else null
    }

    /**
     * Retrieves a list of configurations associated with a specific ID from local storage.
     * <p>
     *   Loads the rules and returns the full list of configurations contained within them.
     * </p>
     *
     * @param id         The unique identifier for the configuration set.
     * @param configType The expected class type of the configurations.
     * @return A list of {@link RuleConfig} objects, or null if none are available.
     */
    fun <TConfig : RuleConfig?, T : StrategyRules<TConfig>?> getConfigList(
        id: Int,
        configType: Class<T>?
    ): MutableList<TConfig>? {
        val rules = loadConfig(id, configType)
        return if (rules != null) rules.configs else null
    }

    /**
     * Retrieves the raw strategy rules entity for a given ID.
     * <p>
     *   This is the core retrieval method that handles memory caching, SharedPreferences lookups, and triggering refreshes.
     * </p>
     * @param id         The unique identifier for the config.
     * @param configType Optional class type to verify the returned object.
     * @return The {@link StrategyRules} instance, or null if not available.
     */
    fun <T : StrategyRules<*>?> loadConfig(id: Int, configType: Class<T>?): T? {
        // Returns null until init has created the requester.
        if (requester == null) {
            return null
        }
        // This only schedules a fetch for pending IDs. The current call still returns whatever is
        // cached or stored now.
        if (requester!!.shouldRefresh(lastFetchTime)) {
            refreshAll()
        }
        var parsed = parsedCache.get()
        if (parsed == null) {
            parsed = SparseArray<StrategyRules<*>>()
            parsedCache = SoftReference<SparseArray<StrategyRules<*>>?>(parsed)
        }
        var result = parsed[id]
        if (result == null) {
            val raw = readStoredValue(id)
            if (!TextUtils.isEmpty(raw)) {
                // Only a successful parse is cached. A failed parse is retried from storage on
                // each call.
                result = StrategyRules.createFromString(id, raw, configType as Class<StrategyRules<*>>?)
                if (result != null) {
                    parsed.put(id, result)
                }
            }
        }
        // The cache is keyed by ID alone. If a later call passes a different class than the one
        // that parsed the entry, it gets null rather than a re-parse. A null configType skips the
        // check.
        return if (result == null || configType == null
            || TextUtils.equals(result!!.javaClass.getName(), configType.getName())
        ) result as T? else null
    }

    /**
     * Reads the raw JSON segment for {@code id}, prioritizing RAM cache, followed by disk.
     * If neither contains the value, triggers refresh and returns an empty string.
     */
    private fun readStoredValue(id: Int): String {
        val key = keyFor(id)

        val hot = memoryCache.get()
        if (hot != null) {
            // A memory hit skips the disk entirely.
            val fromRam: String? = hot[key]
            if (fromRam != null) {
                return fromRam
            }
        }

        val context = AppContext.getAppContext()
        val fromDisk = context.getSharedPreferences(prefsName, 0).getString(key, null)
        if (fromDisk != null) {
            // Copies the disk value into memory only, without rewriting the preferences.
            storeValue(key, fromDisk, false)
            return fromDisk
        }
        // explicitly refresh this specific ID if missing
        refreshId(id, false)
        // An empty string tells loadConfig that nothing is stored yet. The fetch started above
        // fills storage later.
        return ""
    }

    companion object {
        private val tag: String? = ConfigManager::class.java.getName()

        private const val refreshIntervalMs = 5 * 60 * 1000L
        private var utmSourceKey = "keyssIUM"
        private var prefsName = "scconfig"
        /**
         * Created eagerly. All state, including listeners and pending IDs, lives in this single
         * instance.
         */
        val instance: ConfigManager = ConfigManager()
    }
}

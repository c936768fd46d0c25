/*
 * Caches one remote text resource per subclass. A subclass configures it once through put, which
 * loads the stored or bundled copy and schedules a fetch when the last attempt has expired;
 * ensureLoaded repeats both checks on later use. fetch records the attempt time first, downloads
 * the url, stores the text and passes it to onDataLoaded. loadLocal and the delivery of a fetched
 * copy share the instance lock, so onDataLoaded never runs twice at once.
 */
package com.adsdk.core.app

import com.android.absbase.AppContext
import com.android.absbase.utils.Dispatcher
import java.net.URL

/**
 * A remote data set kept in SharedPreferences: loaded at once from the stored copy, or from the
 * local resource while nothing is stored, and fetched again from its url once the last attempt is
 * older than the expiry. A fetched copy is stored and handed on.
 */
abstract class BaseCache {
    private var key = ""
    private var resId = 0
    private var url: String? = null
    private var expiryMs = 0L
    private var prefsName = ""
    @Volatile private var loaded = false

    protected abstract fun onDataLoaded(data: String, fromHistory: Boolean)

    protected open fun checkDue(): Boolean = isExpired()

    protected fun put(key: String, resId: Int, url: String?, expiryMs: Long, prefsName: String) {
        this.key = key
        this.resId = resId
        this.url = url
        this.expiryMs = expiryMs
        this.prefsName = prefsName
        if (!loaded) loadLocal()
        if (isExpired()) Dispatcher.schedule({ fetch() }, 0L, 2)
    }

    protected fun ensureLoaded() {
        if (checkDue()) Dispatcher.schedule({ fetch() }, 0L, 2)
        if (!loaded) loadLocal()
    }

    private fun prefs() = AppContext.getAppContext().getSharedPreferences(prefsName, 0)

    /**
     * For example, an expiry of 3,600,000 ms with the last attempt two hours ago gives true; a key
     * never tried reads 0, so it is always expired.
     */
    private fun isExpired() = System.currentTimeMillis() - prefs().getLong(key + "_time", 0L) > expiryMs

    @Synchronized
    private fun loadLocal() {
        if (prefsName.isEmpty()) return
        val stored = prefs().getString(key, null)
        val data = stored ?: try {
            AppContext.getAppContext().resources.openRawResource(resId).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            // A missing resource leaves loaded false, so the next ensureLoaded tries again.
            return
        }
        loaded = true
        onDataLoaded(data, stored != null)
    }

    private fun fetch() {
        // The attempt time is kept whatever the outcome, so a failing url is tried again only
        // after the expiry.
        prefs().edit().putLong(key + "_time", System.currentTimeMillis()).apply()
        val data = try {
            URL(url).readText()
        } catch (e: Exception) {
            return
        }
        prefs().edit().putString(key, data).apply()
        synchronized(this) {
            loaded = true
            onDataLoaded(data, false)
        }
    }
}

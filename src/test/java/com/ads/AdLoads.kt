/*
 * A shared helper for the network adapter tests. It points AppContext at the current Robolectric
 * application and registers the provider only when the registry lacks the type. It then writes a
 * fresh unit with one priority entry straight into PriorityCache's private map, loads that unit
 * and returns what its listener recorded. Every call uses a new unit name, so entries left by
 * earlier calls never collide with it.
 */
package com.ads

import android.os.Looper
import com.Z.core.config.AdListener2
import com.Z.core.config.AdLoader
import com.Z.core.config.PriorityCache
import com.Z.core.config.view.ConfigHost
import com.android.absbase.AppContext
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** One request through the app's AdLoader, for the network adapters' tests. */
object AdLoads {
    /**
     * A listener that only records the last filled ad and every error string, in arrival order; it
     * keeps onRequest as the interface provides it.
     */
    class Events : AdListener2 {
        var filled: ConfigHost? = null
        val errors = ArrayList<String>()
        override fun onFill(ad: ConfigHost) { filled = ad }
        override fun onError2(error: String) { errors.add(error) }
    }

    /**
     * Incremented once per load, so each call gets a unit name this object has not used before.
     */
    private var units = 0

    /**
     * Registers [provider] (the registry is process-wide, so once) with app id [appKey], gives a
     * new ad unit the one network type [type] with the network's unit id [networkUnit] (as the
     * remote priorities would), and loads it.
     */
    fun load(provider: ConfigHost.Provider, appKey: String, type: Int, networkUnit: String): Events {
        // AppContext keeps the first test's application; this test's own one takes its place.
        val context = RuntimeEnvironment.getApplication()
        if (AppContext.getAppContext() !== context) {
            // The static field is cleared before initialize so the new application replaces the
            // one kept from an earlier test.
            ReflectionHelpers.setStaticField(AppContext::class.java, "applicationContext", null)
            AppContext.initialize(context)
        }
        val registry = AdLoader.getRegistry()
        // Registration is skipped when the registry already lists type under mode 6, so the
        // process-wide registry never gets the provider twice.
        if (registry.adTypesByMode[6]?.contains(type) != true) registry.init(arrayOf(provider), false)
        provider.setName(appKey)
        val unit = "test_unit_${units++}"
        // The map is private, so it is read and replaced by reflection; copying it keeps other
        // units' entries, and a null map counts as empty.
        val cache = PriorityCache::class.java.getDeclaredField("cache").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val priorities = HashMap(cache.get(PriorityCache.instance) as Map<String, ArrayList<PriorityCache.AdPriority>>? ?: emptyMap())
        // The entry's name is the network type as text, so type 111 gives name "111", with
        // priority 1 and the network's unit id as uid.
        val entry = JSONObject().put("name", "$type").put("priority", 1).put("uid", networkUnit)
        priorities[unit] = arrayListOf(PriorityCache.AdPriority.fromJson(entry)!!)
        cache.set(PriorityCache.instance, priorities)

        val events = Events()
        // The idle below runs callbacks the load posted, so events is complete when returned.
        AdLoader(unit).addAd(context, type, null).setListener(events).load(context)
        shadowOf(Looper.getMainLooper()).idle()
        return events
    }
}

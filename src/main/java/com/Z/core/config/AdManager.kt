/*
 * Process-wide registry tying request ids to filled ads. registerLoader starts the loader and
 * returns its requestId, cache stores the filled ad under that id, and the lookups, show checks
 * and removal read it back. A second set tracks loaded full-screen ads so isAdShowing can see any
 * of them on screen. All map and set access is synchronized on the instance.
 */
package com.Z.core.config

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps each request's filled ad under the request's id (AdLoader.requestId), which screens get
 * back from registerLoader and use to check, fetch, show and destroy it.
 */
class AdManager private constructor() {
    private val ads = HashMap<String, ConfigHost>()
    /**
     * Weak keys: a gate no longer referenced elsewhere leaves the set by itself, so nothing has to
     * remove it.
     */
    private val gates = Collections.newSetFromMap(WeakHashMap<AdGate, Boolean>())

    companion object {
        @get:JvmName("instance")
        val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }

    fun getDefault(): AdManager = this

    fun createLoader(unitId: String): AdLoader = AdLoader(unitId)

    /** Starts the loader's request; its ad is then kept under the returned id. */
    fun registerLoader(context: Context, loader: AdLoader): String {
        loader.load(context)
        return loader.requestId
    }

    fun load(context: Context, loader: AdLoader): String = registerLoader(context, loader)

    @Synchronized
    fun cache(id: String, ad: ConfigHost) {
        ads[id] = ad
    }

    /** Full-screen ads that loaded, so isAdShowing knows when one is on screen. */
    @Synchronized
    fun cacheOnLoad(ad: AdGate) {
        gates.add(ad)
    }

    @Synchronized
    fun get(id: String?): ConfigHost? = ads[id]

    fun getAd(id: String?): Any? = get(id)

    @Synchronized
    fun remove(id: String?, destroy: Boolean) {
        val ad = ads.remove(id)
        // Only BaseAdLoader ads are destroyed; other types are just dropped from the map.
        if (destroy) (ad as? BaseAdLoader)?.destroy2()
    }

    fun destroy(id: String?) = remove(id, true)

    fun isReady(id: String?): Boolean = (get(id) as? BaseAdLoader)?.isValid == true

    /**
     * States 4 and 5 count as on screen; a null or non-loader ad gives a null state and is never
     * showing.
     */
    private fun isOnScreen(ad: Any?) = (ad as? BaseAdLoader)?.state.let { it == 4 || it == 5 }

    fun isShowing(id: String?): Boolean = isOnScreen(get(id))

    /** The ad under [id], or any loaded full-screen ad, is on screen. */
    @Synchronized
    fun isAdShowing(id: String?): Boolean = isShowing(id) || gates.any { isOnScreen(it) }

    fun closeAd(id: String?) = destroy(id)

    /** The activity is one of a network's ad screens. */
    fun isAdActivity(activity: Activity): Boolean = AdLoader.getRegistry().canShow(activity)
}

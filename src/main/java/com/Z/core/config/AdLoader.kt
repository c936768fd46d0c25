/*
 * Builds and runs one ad request for a virtual unit id. Callers first choose ad types through the
 * load* shortcuts or addAd, which check FeatureToggle and PriorityCache and create sessions
 * through the shared companion registry, then set a listener and call load. load derives requestId
 * from placement, unit id, priority and extraKey, and first tries an ad cached in AdManager under
 * that key. Otherwise it hands every non-excluded session to an AdRequest and starts it. A
 * wrapping callback relays events to the caller while updating state, filling the AdManager cache
 * and reporting entrance events. The registry must be filled through init before any session can
 * be created.
 */
package com.Z.core.config

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.Z.core.config.view.FeatureToggle
import com.android.absbase.utils.DebugUtils
import com.calsario.EventReporter

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

class AdLoader {

    /**
     * Holds one of the STATE_ codes; load sets STATE_REQUEST and each callback overwrites it with
     * whatever the matching companion getter returns.
     */
    private var state: Int = STATE_NONE

    val virtualUnitId: String

    private var listener: AdListener2? = null

    /**
     * Keyed by the session's own type, so adding a second session of the same type replaces the
     * first.
     */
    private val adsByType = HashMap<Int, ConfigHost>()

    /**
     * Read only inside load, so types excluded after addAd are still dropped from the next
     * request.
     */
    private var excludedTypes = HashSet<Int>()

    private var skipCache = false

    /**
     * Zero or negative leaves each session's own timeout untouched.
     */
    private var timeoutMillis: Long = 0 // 请求超时，毫秒值。

    /**
     * Empty until load runs buildCacheKey; it is also the AdManager cache key for filled ads.
     */
    var requestId: String = ""
        private set

    constructor(virtualUnitId: String) {
        this.virtualUnitId = virtualUnitId
    }

    private var requestTime: Long = 0

    private var priority = -1

    private var extraKey = ""

    private var placement: String = ""

    fun setPlacement(placement: String): AdLoader {
        this.placement = placement
        return this
    }

    /**
     * 设置加载超时
     */
    fun setTimeout(timeoutMillis: Long) {
        this.timeoutMillis = timeoutMillis
    }

    /**
     * Adds every type the registry lists for each mode; unknown modes add nothing, and types
     * rejected by isTypeEnabled or lacking a creator are skipped silently.
     */
    fun loadModes(context: Context, vararg adModes: Int) {
        for (mode in adModes) {
            val adTypes = registry.adTypesByMode.get(mode)
            if (adTypes != null) {
                for (adType in adTypes) {
                    addAd(context, adType, null)
                }
            }
        }
    }

    /**
     * These shortcuts map banner to mode 2, interstitial to 1, rewarded to 3, native to 4 and app
     * open to 5; mode 6 has no shortcut.
     */
    fun loadBanner(context: Context): AdLoader {
        loadModes(context, 2)
        return this
    }

    fun loadInterstitial(context: Context): AdLoader {
        loadModes(context, 1)
        return this
    }

    fun loadRewarded(context: Context): AdLoader {
        loadModes(context, 3)
        return this
    }

    fun loadNative(context: Context): AdLoader {
        loadModes(context, 4)
        return this
    }

    fun loadAppOpen(context: Context): AdLoader {
        loadModes(context, 5)
        return this
    }

    /**
     * 不需要的广告类型.
     */
    fun excludeTypes(vararg types: Int): AdLoader {
        this.excludedTypes.addAll(types.toList())
        return this
    }

    /**
     * A type is usable only when FeatureToggle allows it and PriorityCache has a priority for this
     * unit id and type.
     */
    private fun isTypeEnabled(cacheId: String, type: Int): Boolean {
        return FeatureToggle.isEnabled(type) && PriorityCache.instance.hasPriority(
            cacheId,
            type
        )
    }

    /**
     * The registry returns null when no provider claimed the type for mode 6; null options make it
     * use the provider's own AdOptions.
     */
    fun addAd(context: Context, type: Int, options: AdOptions?): AdLoader {
        if (this.isTypeEnabled(virtualUnitId, type)) {
            val ad = registry.createSession(type, context, options)
            if (ad != null) adsByType.put(ad.type, ad)
        }

        return this
    }

    fun setListener(listener: AdListener2?): AdLoader {
        this.listener = listener
        return this
    }

    /**
     * Must follow the add and load* calls and setListener, because sessions, exclusions, placement
     * and timeout are all read here. An empty unit id reports an error and leaves state and
     * requestId unchanged.
     */
    fun load(context: Context?) {
        if (virtualUnitId.isEmpty()) {
            listener?.onError2("unit id is null")
            return
        }
        state = STATE_REQUEST
        requestId = buildCacheKey()

        // Wraps the caller's listener so each event also updates state and may cache or report;
        // the caller's listener may be null throughout.
        val callback: AdListener2 = object : AdListener2 {
            override fun onRequest() {
                listener?.onRequest()
            }

            override fun onClose(ad: ConfigHost) {
                listener?.onClose(ad)
            }

            override fun onLoaded(ad: ConfigHost) {
                listener?.onLoaded(ad)
                if (ad is AdGate) {
                    AdManager.getInstance().cacheOnLoad(ad)
                }
                this@AdLoader.state = getFillState()
            }

            override fun onError2(error: String) {
                this@AdLoader.state = getReadyState()
                listener?.onError2(error)
            }

            override fun onFill(ad: ConfigHost) {
                // Cached before notifying, so a later load with the same requestId can reuse this
                // ad instead of requesting again.
                AdManager.getInstance().cache(requestId, ad)

                this@AdLoader.state = getReadyState()


                listener?.onFill(ad)
                sendEntrance(virtualUnitId, "fill")
            }

            override fun onClick(ad: ConfigHost) {
                listener?.onClick(ad)
                sendEntrance(virtualUnitId, "click")
                this@AdLoader.state = getClickState()
            }

            override fun onShow(ad: ConfigHost) {
                this@AdLoader.state = getRequestState()

                ShowTracker.analytics().logShow(
                    priority,
                    virtualUnitId,
                    placement,
                    extraKey
                )

                listener?.onShow(ad)
                sendEntrance(virtualUnitId, "show")
            }

            override fun onRewarded2(action: String, amount: Int) {
                listener?.onRewarded2(action, amount)
                sendEntrance(virtualUnitId, "rewarded")
            }
        }

        // A valid cached BaseAdLoader is rebound to the new callback and reported through onFill
        // without a new request, but only when a listener is set. Otherwise, or when the cached ad
        // is not a valid BaseAdLoader, the entry is removed and a fresh request follows.
        if (!skipCache) {
            val ad = AdManager.getInstance().get(requestId)
            if (ad != null) {
                if ((ad is BaseAdLoader) && ad.isValid) {
                    loaded = true
                    ad.setCallback(callback)
                    if (this.listener != null) {
                        this.listener!!.onFill(ad)
                        return
                    }
                }
                AdManager.getInstance().remove(requestId, false)
            }
        }

        val request = AdRequest(virtualUnitId)
        if (adsByType.size > 0) {
            // LinkedHashMap keeps the order in which adsByType yields its entries, so sessions
            // reach the request in that order.
            val filteredAds: MutableMap<Int, ConfigHost> = LinkedHashMap<Int, ConfigHost>()
            for (entry in adsByType.entries) {
                if (!excludedTypes.contains(entry.key)) {
                    filteredAds.put(entry.key, entry.value)
                }
            }

            for (ad in filteredAds.values) {
                if (ad is BaseAdLoader) {
                    // Each session reports to the shared AdRequest; it receives placement through
                    // setAdUnitId and requestId through setPlacementId.
                    ad.setListener(request)
                    ad.setAdUnitId(this.placement)
                    ad.setPlacementId(requestId)
                    if (this.timeoutMillis > 0) ad.setTimeoutMillis(
                        this.timeoutMillis
                    )
                }
            }
            request.addAds(filteredAds.values)
        }

        request.setListener(callback)
        // With no sessions added, the request still starts with an empty set of ads.
        request.start()
        requestTime = System.currentTimeMillis()
        sendEntrance(virtualUnitId, "request")
    }

    /**
     * Example: placement "home", unit "u1", priority -1 and empty extraKey give "home_u1_-1";
     * extraKey "x" would give "home_u1_-1_x".
     */
    private fun buildCacheKey(): String {
        val baseKey =
            "" + this.placement + "_" + this.virtualUnitId + "_" + this.priority
        return if (this.extraKey.isEmpty()) baseKey else baseKey + "_" + this.extraKey
    }

    private var loaded = false

    companion object AdStats {
        /**
         * Codes run 0 to 5; callbacks reach them only through the getters below, so getReadyState
         * yields 2 and getFillState yields 5.
         */
        private val STATE_NONE: Int = 0 // 初始化
        private var STATE_REQUEST: Int = 1 // 请求广告中
        private var STATE_FILL: Int = 2
        private var STATE_CLICK: Int = 3
        private var STATE_SHOW: Int = 4
        private var STATE_FAIL: Int = 5

        /**
         * One registry shared by every AdLoader; addAd can create sessions only after init has
         * registered providers in it.
         */
        private val registry: AdCreatorRegistry = AdCreatorRegistry()

        fun getRegistry(): AdCreatorRegistry {
            return registry
        }

        fun getReadyState(): Int {
            return STATE_FILL
        }

        fun getFillState(): Int {
            return STATE_FAIL
        }

        fun getRequestState(): Int {
            return STATE_CLICK
        }

        fun getClickState(): Int {
            return STATE_SHOW
        }

        /**
         * A null unit id becomes empty; for unit "u1" and event "click" the reported value is
         * "u1_click".
         */
        private fun sendEntrance(virtualUnitId: String?, str: String) {
            val id: String? = "" + if (virtualUnitId == null) "" else virtualUnitId
            EventReporter.logEventWithCategory("ad", "source", "entrance", id + "_" + str)
        }

        /**
         * Acts as a Provider itself while dispatching each ad type to the provider that claimed
         * it.
         */
        class AdCreatorRegistry : ConfigHost.Provider {
            private var name: String? = null

            override fun getName(): String? {
                return name
            }

            override val key: String
                get() = ""

            override fun setName(name: String?) {
                this.name = name
            }

            /**
             * Null until init runs, so canShow returns false before then.
             */
            private var creators: Array<ConfigHost.Provider>? = null

            /**
             * 广告类型对应的标准尺寸.
             */
            val adTypesByMode: HashMap<Int, ArrayList<Int>> =
                HashMap<Int, ArrayList<Int>>()

            /**
             * 广告尺寸对应的creator.
             */
            private val adCreatorByType: MutableMap<Int?, ConfigHost.Provider?> =
                HashMap<Int?, ConfigHost.Provider?>()

            /**
             * True as soon as any registered provider can show for the activity.
             */
            override fun canShow(activity: Activity?): Boolean {
                val creators: Array<ConfigHost.Provider>? = this.creators
                if (creators != null) {
                    for (creator in creators) {
                        if (creator.canShow(activity)) return true
                    }
                }
                return false
            }

            /**
             * Returns a fresh AdOptions on each call.
             */
            override fun getListener(): AdOptions? {
                return AdOptions()
            }

            override fun reset() {
            }

            override fun getSizes(mode: Int): Array<Int>? {
                return null
            }

            /**
             * Re-resolves the provider's name from ThirdPartyConfig before every creation, so a
             * config loaded after init still applies. Debuggable builds throw when the session's
             * type differs from the requested one.
             */
            override fun createSession(
                type: Int,
                context: Context,
                listener: AdOptions?
            ): BaseAdLoader? {
                val creator = adCreatorByType.get(type)
                if (creator == null) return null

                val thirdPartyName = creator.key
                creator.setName(ThirdPartyConfig.resolve(thirdPartyName, creator.getName()))

                val ad = creator.createSession(type, context, listener ?: creator.getListener())
                if (DebugUtils.isDebuggable() && ad != null && ad.type != type) {
                    throw RuntimeException(ad.javaClass.name + " type != " + type)
                }
                return ad
            }

            /**
             * 保存所有实现AdCreator的类，对广告类型进行分类.
             * 具体实现：根据每个类返回的尺寸数组，确保全局广告尺寸无又重复。
             *
             * @param creator 实现AdCreator的类.
             */
            private fun checkDuplicates(mode: Int, creator: ConfigHost.Provider): Array<Int>? {
                // Returns null for modes without a list. A type already listed for the mode,
                // whether from an earlier provider or repeated by the same one, throws; otherwise
                // it is appended. Example: providers A and B both reporting type 7 for mode 2 make
                // init throw at B.
                val adTypes = adTypesByMode.get(mode)
                if (adTypes == null) return null

                val sizes = creator.getSizes(mode)
                if (sizes != null) {
                    for (size in sizes) {
                        if (adTypes.contains(size)) {
                            val error =
                                "ad type duplicate: " + adCreatorByType.get(size)?.javaClass?.getName() + " -> " +
                                        creator.javaClass.getName()
                            throw RuntimeException(error)
                        }
                        adTypes.add(size)
                    }
                }
                return sizes
            }

            /**
             * Pre-creates empty type lists for modes 1 to 6, so checkDuplicates and loadModes find
             * a list for each of them.
             */
            init {
                for (i in 1..6) {
                    adTypesByMode.put(i, ArrayList<Int>())
                }
            }

            /**
             * Each provider gets its name resolved through ThirdPartyConfig (config values apply
             * only if it was loaded earlier), is reset, and has its types checked for every mode.
             * Only types reported for mode 6 are mapped to the provider for createSession. A
             * duplicate stops init part way, with earlier providers already registered.
             */
            @Throws(RuntimeException::class)
            fun init(ads: Array<ConfigHost.Provider>, isThrowException: Boolean) {
                val copy = ads.copyOf()
                creators = copy
                for (creator in copy) {
                    val thirdPartyName = creator.key
                    creator.setName(
                        ThirdPartyConfig.resolve(thirdPartyName, creator.getName()) ?: creator.getName()
                    )
                    creator.reset()
                    checkDuplicates(1, creator)
                    checkDuplicates(2, creator)
                    checkDuplicates(3, creator)
                    checkDuplicates(4, creator)
                    checkDuplicates(5, creator)
                    val types = checkDuplicates(6, creator)
                    if (types != null) {
                        for (type in types) {
                            adCreatorByType.put(type, creator)
                        }
                    }
                }

                // Debuggable builds with isThrowException fail when no provider reported any mode
                // 6 type.
                if (isThrowException) {
                    val throwError = DebugUtils.isDebuggable()
                    if (throwError && (creators == null || adCreatorByType.isEmpty())) {
                        throw RuntimeException("ads is null")
                    }
                }
            }
        }
    }
}

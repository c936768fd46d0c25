/*
 * Keeps named HistoryProxy instances in one process-wide registry and routes storage and UI calls
 * to them. register must run first: it stores the context that loadBeans, clearAll and deleteById
 * depend on, and until then those calls return empty or do nothing. Calls given a proxy name go to
 * that proxy only, while notifyBeanChanged and refresh with a null or empty name go to every
 * registered proxy.
 */
package com.lorbelix.cache

import android.app.Activity
import android.content.Context
import org.json.JSONException

object HistoryManager {

    private val proxies = mutableMapOf<String, HistoryProxy>()
    private var appContext: Context? = null
    /**
     * Written by notifyBeanChanged: the image path, or the image URL when the path is null.
     */
    private var lastBeanKey: String? = null

    @JvmStatic
    fun register(context: Context, proxy: HistoryProxy): HistoryManager {
        // Each registration replaces the stored context, so later calls use the most recent one.
        appContext = context

        val name = proxy.name
        proxy.onRegister(context)
        // A second proxy with the same name replaces the first, after onRegister has already run
        // on the new one.
        proxies[name] = proxy

        return this
    }

    @JvmStatic
    fun dispatchAction(context: Activity, proxyName: String, clickListener: ClickListener?): Boolean {
        // False when no proxy has that name.
        return proxies[proxyName]?.onAction(context, clickListener) ?: false
    }

    @JvmStatic
    fun getProxy(proxyName: String): HistoryProxy? {
        return proxies[proxyName]
    }

    @JvmStatic
    fun loadBeans(proxyName: String): List<BaseBean> {
        val context = appContext ?: return mutableListOf()
        val proxy = proxies[proxyName] ?: return mutableListOf()

        return HistoryDao.findAll(context, proxy)
    }

    @JvmStatic
    fun clearAll() {
        // Deletes the whole shared table, so the records of every proxy go, not just one.
        appContext?.let { HistoryDao.deleteAll(it) }
    }

    @JvmStatic
    fun deleteById(id: Int) {
        appContext?.let { HistoryDao.deleteById(it, id) }
    }

    @JvmStatic
    fun findById(context: Context, proxyName: String, id: Int): BaseBean? {
        // -1 is BaseBean's unset id and insert's failure value, so no query is made.
        if(id == -1) {
            return null
        }
        return proxies[proxyName]?.let { HistoryDao.findById(context, id, it) }
    }

    @JvmStatic
    fun notifyBeanChanged(
        context: Context,
        bean: BaseBean,
        proxyName: String? = null,
        isRefresh: Boolean = true
    ) {
        lastBeanKey = bean.imagePath ?: bean.imageUrl
        if (!proxyName.isNullOrEmpty()) {
            proxies[proxyName]?.onBeanChanged(context, bean, isRefresh)
        } else {
            proxies.values.forEach {
                it.onBeanChanged(context, bean, isRefresh)
            }
        }
    }

    @JvmStatic
    fun refresh(proxyName: String?){
        if (!proxyName.isNullOrEmpty()) {
            proxies[proxyName]?.refreshView()
        } else {
            proxies.values.forEach {
                it.refreshView()
            }
        }
    }

    @JvmStatic
    fun resetListeners() {
        proxies.forEach {
            it.value.setListener(null)
        }
    }

    interface ClickListener {
        fun onItemClick(itemName: String?)
        fun onItemSelect(key: String?)
    }

    interface Listener {
        fun onSuccess(key: String?, value: String)

        fun onFailure(key: String)

        fun onItem(bean: BaseBean?, key: String)
    }

    /**
     * parseBean gets the row id separately from the JSON and may throw JSONException;
     * HistoryDao.findAll skips such rows.
     */
    abstract class HistoryProxy(val option: Options) {
        abstract val name: String

        abstract fun onRegister(context: Context)

        @Throws(JSONException::class)
        abstract fun parseBean(index: Int, jsonStr: String): BaseBean

        abstract fun onBeanChanged(context: Context, bean: BaseBean, isRefresh: Boolean)

        abstract fun setListener(listener: Listener?)

        abstract fun onAction(activity: Activity, clickListener: ClickListener?): Boolean

        abstract fun refreshView()

        open class Options(
            val apiKey: String
        ){
            var maxCount: Int? = null
                private set
            var minCount: Int? = null
                private set
            var name: String? = null
            var tag: String? = null
                private set
        }
    }

}

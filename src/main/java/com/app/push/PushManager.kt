/*
 * Routes push messages from registered push service proxies into the app. register hands each
 * proxy the application context and a listener whose onMessage calls dispatch. dispatch passes
 * messages of the update type to UpdateManager and broadcasts every other non-empty type locally,
 * on an action built from the type. Proxies with enabled options also join a shared ProxyGroup,
 * which forwards attachListener to its members. PushMessage keeps its fields as trimmed strings in
 * a Bundle and parses ints, booleans and comma-separated int lists from them, falling back to
 * defaults.
 */
package com.app.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.AppContext
import com.android.absbase.utils.DebugUtils
import com.soldafen.UpdateManager

object PushManager {
  /**
   * 代理集
   */
  private val proxyGroup: ProxyGroup = ProxyGroup(DebugUtils.isDebuggable())

  /**
   * Keyed by proxyName, so a later proxy with the same name replaces the earlier one here, while
   * the group still keeps both.
   */
  private val proxies = mutableMapOf<String, PushProxy>()
  private var actionPrefix: String = "broadcast_action_push_message"

  /**
   * 注册推送代理
   */
  @JvmStatic
  fun register(context: Context, proxy: PushProxy): PushManager {
    // Proxies receive the application context rather than the caller's context.
    val applicationContext = context.applicationContext
    proxy.attach(applicationContext)
    // onMessage returns dispatch's result, onNotify does nothing, and onSkip always reports 0.
    proxy.attachListener(object : PushListener {
      override fun onNotify(msg: PushMessage) {

      }

      override fun onMessage(msg: PushMessage): Int {
        return dispatch(msg)
      }

      override fun onSkip(msg: PushMessage): Int {
        return 0
      }
    })
    proxies[proxy.proxyName()] = proxy
    // enabled defaults to false, so it must be set on the options before register for the proxy to
    // join the group.
    if (proxy.options.enabled) {
      proxyGroup.addProxy(proxy)
    }
    return this
  }

  /**
   * For type "chat" this gives "broadcast_action_push_message_type_chat".
   */
  private fun actionFor(type: String): String {
    return "${actionPrefix}_type_$type"
  }

  /**
   * Receivers must register with LocalBroadcastManager for actionFor(type); the message fields
   * arrive as intent extras copied from the bundle.
   */
  fun sendBroadcast(type: String, msg: PushMessage) {
    val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.appContext)
    val intent = Intent(actionFor(type))
    intent.putExtras(msg.bundle)
    localBroadcastManager.sendBroadcast(intent)
  }

  /**
   * Returns 1 when handled. An empty type returns 0 and sends nothing. The update type goes to
   * UpdateManager, first handleMessage and then checkUpdate, and is not broadcast.
   */
  fun dispatch(msg: PushMessage): Int {
    var dispatched = 0
    val type = msg.type
    if (!TextUtils.isEmpty(type)) {
      if (TextUtils.equals(type, PushMessage.UpdateKeys.values.update)) {
        UpdateManager.handleMessage(msg)
        UpdateManager.getInstance().checkUpdate(AppContext.appContext)
        dispatched = 1
      } else {
        sendBroadcast(type, msg)
        dispatched = 1
      }
    }
    return dispatched
  }

  /**
   * 代理集
   */
  class ProxyGroup(debuggable: Boolean) : PushProxy(ProxyOptions(debuggable)) {
    private val proxies = mutableListOf<PushProxy>()

    /**
     * Duplicates are detected with equals and ignored.
     */
    fun addProxy(proxy: PushProxy) {
      if (!proxies.contains(proxy)) {
        proxies.add(proxy)
      }
    }

    override fun proxyName(): String {
      return ProxyGroup::class.java.name
    }

    /**
     * Reaches only the proxies added before this call.
     */
    override fun attachListener(listener: PushListener) {
      for (proxy in proxies) {
        proxy.attachListener(listener)
      }
    }
  }

  /**
   * 推送服务代理
   */
  abstract class PushProxy(val options: ProxyOptions) {

    abstract fun proxyName(): String

    open fun attach(context: Context) {

    }

    open fun attachListener(listener: PushListener) {

    }

    /**
     * immediate is fixed at construction, while tag and enabled can be changed later.
     */
    open class ProxyOptions(val immediate: Boolean = false) {
      var tag: String? = null
      var enabled = false
    }
  }

  interface PushListener {
    fun onNotify(msg: PushMessage)

    /**
     * 接收服务推送
     */
    fun onMessage(msg: PushMessage): Int

    /**
     * 跳过
     */
    fun onSkip(msg: PushMessage): Int
  }

  /**
   * 推送消息，字段存于 Bundle
   */
  class PushMessage {
    val bundle = Bundle()

    /**
     * Each getter reads the bundle again and yields "" when the key is missing.
     */
    val type: String
      get() = getString(MessageKeys.values.type, "")

    val title: String
      get() = getString(MessageKeys.values.title, "")

    val body: String
      get() = getString(MessageKeys.values.body, "")

    val style: String
      get() = getString(MessageKeys.values.style, "")

    /**
     * 消息字段的键名
     */
    interface MessageKeys {
      companion object values {
        val title = "title"
        val body = "body"
        val style = "style"
        val type = "type"
        val msgId = "msgid"
        val silent = "silent"
        val trueValue = "true"
        val falseValue = "false"
      }
    }

    interface UpdateKeys : MessageKeys {
      companion object values {
        val update = "update"
        val forcibly = "forcibly"
        val packageName = "packagename"
        val url = "url"
        val version = "version"
        val freq = "freq"
        val okText = "oktext"
        val cancelText = "canceltext"
        val scene = "scene"
        val showInterval = "showinterval"
      }
    }

    fun put(key: String, value: String): PushMessage {
      // Keys and values are trimmed, so " title " is stored as "title". Putting the same key again
      // overwrites the old value.
      bundle.putString(key.trim(), value.trim())
      return this
    }

    fun putAll(keyAndValues: Map<String, String>): PushMessage {
      for (entry in keyAndValues.entries) {
        put(entry.key, entry.value)
      }
      return this
    }

    /**
     * Arguments are read as key, value pairs, so an even count is expected. With an odd count,
     * reading the value for the last key goes past the array.
     */
    fun putPairs(vararg keyAndValus: String): PushMessage {
      var index = 0
      while (index < keyAndValus.size) {
        val k = keyAndValus[index]
        val v = keyAndValus[index + 1]
        put(k, v)
        index += 2
      }
      return this
    }

    fun getString(key: String, defaultVersion: String): String {
      return bundle.getString(key, defaultVersion)
    }

    fun getInt(key: String, defaultValue: Int): Int {
      val valueStr = getString(key, "")
      return parseInt(valueStr, defaultValue)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
      val valueStr = getString(key, "")
      return parseBoolean(valueStr, defaultValue)
    }

    /**
     * Example: "1, x ,3" splits into "1", "x", "3" and returns [1, 3]. A non-empty string with no
     * valid ints returns an empty list, not defaultValue.
     */
    fun getIntList(key: String, defaultValue: List<Int>): List<Int> {
      val valueStr = getString(key, "")
      if (!TextUtils.isEmpty(valueStr)) {
        val values = splitValues(valueStr)
        val ints = mutableListOf<Int>()
        for (value in values) {
          try {
            val valueInt = value.toInt()
            ints.add(valueInt)
          } catch (e: Exception) {

          }
        }
        return ints
      }
      return defaultValue
    }

    companion object ValueParser {
      private val messageBundleKey = "dst_msg"

      fun create(): PushMessage {
        return PushMessage()
      }

      protected fun splitValues(valueStr: String): Array<String> {
        // Splits on commas with any whitespace around them and drops trailing empty pieces, so
        // "1,2," gives "1" and "2".
        return valueStr.trim().split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
      }

      /**
       * After trimming, only "true", "1" and "t" count as true, and only "false", "0" and "f"
       * count as false. The match is case-sensitive, so "TRUE" returns defaultValue.
       */
      fun parseBoolean(value: String, defaultValue: Boolean): Boolean {
        if (!TextUtils.isEmpty(value)) {
          val v = value.trim()
          if (TextUtils.equals(v, MessageKeys.values.trueValue) || TextUtils.equals(v, "1") || TextUtils.equals(v, "t")) {
            return true
          } else if (TextUtils.equals(v, MessageKeys.values.falseValue) || TextUtils.equals(v, "0") || TextUtils.equals(v, "f")) {
            return false
          }
          return defaultValue
        }
        return defaultValue
      }

      /**
       * " 42 " parses to 42. "4.2" or a value out of Int range falls back to defaultValue.
       */
      fun parseInt(value: String, defaultValue: Int): Int {
        var parsedValue: Int = defaultValue
        if (!TextUtils.isEmpty(value)) {
          try {
            val v = value.trim()
            parsedValue = v.toInt()
          } catch (e: Exception) {
          }
        }
        return parsedValue
      }
    }
  }
}

package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import com.android.absbase.AppContext

/**
 * A named store of private shared preferences. Every name maps to one instance; the default
 * store is the one get() returns.
 */
class Prefs private constructor(private val preferences: SharedPreferences) {

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)
    fun getLong(key: String, defValue: Long) = preferences.getLong(key, defValue)
    fun getInt(key: String, defValue: Int) = preferences.getInt(key, defValue)
    fun getBoolean(key: String, defValue: Boolean) = preferences.getBoolean(key, defValue)
    fun getLong2(key: String, defValue: Long) = getLong(key, defValue)

    /** Reads a number stored under any integer type; anything else gives defValue. */
    fun readLong(key: String, defValue: Long) = (preferences.all[key] as? Number)?.toLong() ?: defValue
    fun readInt(key: String, defValue: Int) = (preferences.all[key] as? Number)?.toInt() ?: defValue

    fun putString(key: String, value: String?) = put(key, value)
    fun setString(key: String, value: String?) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putLong2(key: String, value: Long) = put(key, value)
    fun putInt(key: String, value: Int) = put(key, value)
    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun put(key: String, value: Any?) {
        Editor(this).put(key, value).apply()
    }

    fun edit(): SharedPreferences.Editor = preferences.edit()
    fun editString(editor: SharedPreferences.Editor, key: String, value: String?) {
        editor.putString(key, value)
    }
    fun editInt(editor: SharedPreferences.Editor, key: String, value: Int) {
        editor.putInt(key, value)
    }
    fun commit(editor: SharedPreferences.Editor) = editor.commit()

    /** Collects several puts and writes them at once on apply(). */
    class Editor(prefs: Prefs) {
        private val editor = prefs.preferences.edit()

        fun put(key: String, value: Any?): Editor {
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                else -> editor.putString(key, value?.toString())
            }
            return this
        }

        fun apply() = editor.apply()

        companion object {
            fun edit(prefs: Prefs) = Editor(prefs)
        }
    }

    companion object {
        private const val DEFAULT_NAME = "default_prefs"
        private val stores = HashMap<String, Prefs>()

        @JvmStatic
        @Synchronized
        fun get(name: String = DEFAULT_NAME): Prefs = stores.getOrPut(name) {
            Prefs(AppContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun getInstance(name: String = DEFAULT_NAME) = get(name)
        @JvmStatic
        fun getPrefs() = get()
        @JvmStatic
        fun prefs() = get()
        val defaultProxy: Prefs get() = get()
    }
}

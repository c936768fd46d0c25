/*
 * Gives preference stores with one-line put calls and static access to the default Prefs store.
 * wrapPreferences and getPreferences both return a MigratingPreferences that delegates every
 * SharedPreferences call to the wrapped store. Its put helpers open an editor and apply at once,
 * so each write is applied on its own.
 */
package com.android.absbase

import android.content.Context
import android.content.SharedPreferences
import com.android.absbase.utils.Prefs

object SharedPrefsManager {

    /** Preferences with one-call setters; reads are the wrapped store's own. */
    class MigratingPreferences(private val preferences: SharedPreferences) : SharedPreferences by preferences {
        fun putLong(key: String, value: Long) = edit().putLong(key, value).apply()
        fun putInt(key: String, value: Int) = edit().putInt(key, value).apply()
        fun putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun wrapPreferences(name: String, mode: Int, sp: SharedPreferences): SharedPreferences =
        MigratingPreferences(sp)

    @JvmStatic
    fun getPreferences(name: String) =
        MigratingPreferences(AppContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE))

    // The "2" values live in the default Prefs store.
    @JvmStatic
    fun getLong2(key: String, defValue: Long) = Prefs.get().getLong2(key, defValue)
    @JvmStatic
    fun putLong2(key: String, value: Long) = Prefs.get().putLong2(key, value)
    /**
     * getInt2 and putInt2 use the plain int methods of the default store, unlike the long pair.
     */
    @JvmStatic
    fun getInt2(key: String, defValue: Int) = Prefs.get().getInt(key, defValue)
    @JvmStatic
    fun putInt2(key: String, value: Int) = Prefs.get().putInt(key, value)
}

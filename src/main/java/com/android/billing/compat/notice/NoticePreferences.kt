/*
 * Keeps named SharedPreferences files for billing notices and reads and writes primitives and
 * Java-serialized objects stored as Base64 strings. Instances come only from the companion
 * factories, and each one is bound to a fixed file name. The preferences handle is looked up
 * through the application context on every access and is not cached. Writes use commit, so they
 * block until the data is saved.
 */
package com.android.billing.compat.notice

import android.content.Context
import android.content.SharedPreferences
import com.android.absbase.AppContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

internal class NoticePreferences private constructor(private val mPrefName: String) {

    private val mContext: Context
    private val mPrefs: SharedPreferences
        get() = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE)

    init {
        this.mContext = AppContext.getAppContext()
    }

    fun setBoolean(key: String, value: Boolean) {
        val edit = mPrefs.edit()
        edit.putBoolean(key, value)
        edit.commit()
    }

    fun setLong(key: String, value: Long) {
        val edit = mPrefs.edit()
        edit.putLong(key, value)
        edit.commit()
    }

    fun getInt(key: String, defValue: Int): Int {
        return mPrefs.getInt(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return mPrefs.getLong(key, defValue)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mPrefs.getBoolean(key, defValue)
    }

    /**
     * A null object removes the key. Any other object goes through ObjectOutputStream and is
     * Base64-encoded. The method returns commit's result, or false when serialization throws and
     * str stays null.
     */
    fun setObject(key: String, o: Any?): Boolean {
        val prefs: SharedPreferences = mPrefs
        if (o == null) {
            return prefs.edit().remove(key).commit()
        }
        var str: String? = null
        try {
            str = ByteArrayOutputStream().use { baos ->
                ObjectOutputStream(baos).use { os ->
                    os.writeObject(o)
                    String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT))
                }
            }
        } catch (e: Exception) {
            // A failed serialization leaves str null, so nothing is stored
        }

        if (str != null) {
            val edit = prefs.edit()
            edit.putString(key, str)
            return edit.commit()
        }
        return false
    }

    fun getObject(key: String): Any? {
        // A missing key defaults to an empty string, so both a missing and an empty value give
        // null.
        val data: String? = mPrefs.getString(key, "")
        if (data.isNullOrEmpty()) return null
        try {
            val bytes = android.util.Base64.decode(data.toByteArray(), android.util.Base64.DEFAULT)
            // Returning from inside use still closes the stream. A corrupt string or a class that
            // can't be resolved lands in the catch and gives null.
            ObjectInputStream(ByteArrayInputStream(bytes)).use { return it.readObject() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {

        @JvmStatic
        fun getProductPrefs(): NoticePreferences {
            return NoticePreferences("config_notice_productqweq")
        }

        @JvmStatic
        fun getSkuPrefs(): NoticePreferences {
            return NoticePreferences("config_notice_skuzxca")
        }

        fun createServerBillInfoPrefs(): NoticePreferences {
            return NoticePreferences("config_notice_serverbillinfo")
        }

        fun createAlreadySubscribePrefs(): NoticePreferences {
            return NoticePreferences("config_notice_alreadysubscribe")
        }
    }
}

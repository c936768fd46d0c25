/*
 * Entries are written with insert and later gathered in id order by queryAll. Once they are sent,
 * deleteByIds removes them by their uploadId values. db() and every public method are
 * @Synchronized on this object, so calls from different threads run one at a time over one helper
 * made on first use. Scalar fields go into their own columns, and the list of data maps becomes a
 * single JSON array string.
 */
package com.n.statistics.internal.store

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.android.absbase.AppContext
import com.android.absbase.utils.toMap
import com.n.statistics.internal.ActionEntry
import org.json.JSONArray

/**
 * Entries waiting for the next batch upload, one row each, their data items as a JSON array.
 */
object StatisticsDao {
    private const val TABLE = "action_entry"
    private var helper: DbHelper? = null

    @Synchronized
    private fun db(): SQLiteDatabase {
        // The helper is built once from the application context and then kept. The first
        // writableDatabase call creates statistics.db and its table.
        val h = helper ?: DbHelper(AppContext.getAppContext()).also { helper = it }
        return h.writableDatabase
    }

    @Synchronized
    fun insert(entry: ActionEntry) {
        val values = ContentValues()
        values.put("name", entry.name)
        values.put("package_name", entry.packageName)
        values.put("version_name", entry.versionName)
        values.put("version_code", entry.versionCode)
        values.put("protocol", entry.protocol)
        // Each map becomes one JSON object in the array, which queryAll parses back.
        values.put("data", JSONArray(entry.data).toString())
        db().insert(TABLE, null, values)
    }

    @Synchronized
    fun queryAll(): ArrayList<ActionEntry>? {
        val list = ArrayList<ActionEntry>()
        db().query(TABLE, null, null, null, null, null, "id").use { c ->
            while (c.moveToNext()) {
                // Columns are read by index in CREATE TABLE order: 0 id, 1 name, 2 package_name, 3
                // version_name, 4 version_code, 5 protocol, 6 data.
                val entry = ActionEntry(c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5))
                // The row id becomes uploadId, the value that deleteByIds takes after an upload.
                entry.uploadId = c.getInt(0)
                val data = JSONArray(c.getString(6))
                for (i in 0 until data.length()) {
                    // Copies toMap's result into a new HashMap, so each entry owns a separate
                    // mutable map.
                    entry.data.add(HashMap<String, Any?>(data.getJSONObject(i).toMap()))
                }
                list.add(entry)
            }
        }
        return list
    }

    @Synchronized
    fun deleteByIds(ids: List<Int>) {
        // An empty list would build "id IN ()", so the method returns before any SQL is made.
        if (ids.isEmpty()) return
        // One placeholder per id: ids [3, 7] give "id IN (?,?)" with the arguments "3" and "7",
        // bound rather than written into the SQL text.
        db().delete(TABLE, "id IN (" + ids.joinToString(",") { "?" } + ")",
                ids.map { it.toString() }.toTypedArray())
    }

    private class DbHelper(context: Context) : SQLiteOpenHelper(context, "statistics.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so an old uploadId
            // never matches a newer entry.
            db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " +
                    "package_name TEXT, version_name TEXT, version_code INTEGER, protocol INTEGER, data TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}

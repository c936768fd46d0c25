/*
 * SQLiteOpenHelper opens item_history.db when the database is first requested. It calls onCreate
 * only when the file does not yet exist. Each row keeps a bean's JSON under an integer key.
 */
package com.lorbelix.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The item-search history database: one table `history`, the row id (used as the bean's id) and
 * the bean's JSON, as HistoryDao reads and writes it.
 */
class HistoryOpenHelper(context: Context) : SQLiteOpenHelper(context, "item_history.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // id INTEGER PRIMARY KEY makes id SQLite's rowid alias, so an insert that leaves out id
        // gets the next rowid.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, json TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}

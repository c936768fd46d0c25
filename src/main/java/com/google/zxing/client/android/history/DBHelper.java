/*
 * SQLite schema for the history: onCreate builds the table on first open, and onUpgrade rebuilds
 * it.
 */
package com.google.zxing.client.android.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history database: one table of codes, each with its text, barcode format, display text and
 * time, listed by time.
 */
public class DBHelper extends SQLiteOpenHelper {

  /**
   * Raising this runs onUpgrade, which deletes every stored code.
   */
  private static final int DB_VERSION = 1;
  static final String TABLE_NAME = "history";
  static final String ID_COL = "id";
  static final String TEXT_COL = "text";
  static final String FORMAT_COL = "format";
  static final String DISPLAY_COL = "display";
  static final String TIMESTAMP_COL = "timestamp";

  public DBHelper(Context context, String name) {
    super(context, name, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // AUTOINCREMENT keeps row ids from being reused after deletes, so an id stays unique to one
    // item.
    sqLiteDatabase.execSQL(
        "CREATE TABLE " + TABLE_NAME + " (" +
            ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TEXT_COL + " TEXT, " +
            FORMAT_COL + " TEXT, " +
            DISPLAY_COL + " TEXT, " +
            TIMESTAMP_COL + " INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Upgrades keep no data: the table is dropped and then created empty.
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(sqLiteDatabase);
  }

}

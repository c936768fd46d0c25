/*
 * Stores the scan history. addHistoryItem writes one row per scan, and buildHistoryItems reads
 * every row back as a HistoryItem, newest first. The delete methods remove one row by id or all
 * rows. Each call opens its own helper and database and closes both on return, so no connection is
 * held between calls.
 */
package com.google.zxing.client.android.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtevik.scanner.history.HistoryDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps codes in the history database (HistoryDatabase) and reads them back, newest first.
 */
public final class HistoryManager {

  private static final String[] COLUMNS = {
      DBHelper.ID_COL, DBHelper.TEXT_COL, DBHelper.FORMAT_COL, DBHelper.DISPLAY_COL, DBHelper.TIMESTAMP_COL,
  };

  private final Context context;

  public HistoryManager(Context context) {
    // The application context lets a long-lived manager avoid holding an activity.
    this.context = context.getApplicationContext();
  }

  /** Keeps a code with the text its handler shows; contents the handler marks secure are not kept. */
  public void addHistoryItem(Result result, ResultHandler handler) {
    if (handler.areContentsSecure()) {
      return;
    }
    ContentValues values = new ContentValues();
    values.put(DBHelper.TEXT_COL, result.getText());
    // Stored as the enum name so buildHistoryItems can read it back with valueOf.
    values.put(DBHelper.FORMAT_COL, result.getBarcodeFormat().toString());
    values.put(DBHelper.DISPLAY_COL, handler.getDisplayContents().toString());
    values.put(DBHelper.TIMESTAMP_COL, System.currentTimeMillis());
    try (SQLiteOpenHelper helper = new HistoryDatabase(context);
         SQLiteDatabase db = helper.getWritableDatabase()) {
      // The null-column argument matters only for an empty row, which cannot happen here, since
      // four values are always put.
      db.insert(DBHelper.TABLE_NAME, DBHelper.TIMESTAMP_COL, values);
    }
  }

  public List<HistoryItem> buildHistoryItems() {
    List<HistoryItem> items = new ArrayList<>();
    try (SQLiteOpenHelper helper = new HistoryDatabase(context);
         SQLiteDatabase db = helper.getReadableDatabase();
         Cursor cursor = db.query(DBHelper.TABLE_NAME, COLUMNS, null, null, null, null,
             DBHelper.TIMESTAMP_COL + " DESC")) {
      // Column indexes follow COLUMNS: 0 id, 1 text, 2 format, 3 display, 4 timestamp.
      while (cursor.moveToNext()) {
        BarcodeFormat format = BarcodeFormat.valueOf(cursor.getString(2));
        // Raw bytes and result points are not stored, so the rebuilt Result has null for both but
        // keeps the saved millisecond time.
        Result result = new Result(cursor.getString(1), null, null, format, cursor.getLong(4));
        items.add(new HistoryItem(cursor.getLong(0), result, cursor.getString(3)));
      }
    }
    return items;
  }

  /** Deletes the item with this row id. */
  public void deleteHistoryItem(long id) {
    try (SQLiteOpenHelper helper = new HistoryDatabase(context);
         SQLiteDatabase db = helper.getWritableDatabase()) {
      // The id is bound as an argument; an id that no longer exists removes nothing.
      db.delete(DBHelper.TABLE_NAME, DBHelper.ID_COL + "=?", new String[] {String.valueOf(id)});
    }
  }

  public void clearHistory() {
    try (SQLiteOpenHelper helper = new HistoryDatabase(context);
         SQLiteDatabase db = helper.getWritableDatabase()) {
      // Removes every row but keeps the table.
      db.delete(DBHelper.TABLE_NAME, null, null);
    }
  }

}

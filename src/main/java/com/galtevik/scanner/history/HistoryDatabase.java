/*
 * Supplies DBHelper with a fixed database file name, so its history storage uses that file.
 */
package com.galtevik.scanner.history;

import android.content.Context;

import com.google.zxing.client.android.history.DBHelper;

public class HistoryDatabase extends DBHelper {
    public HistoryDatabase(Context context) {
        super(context, "qrcode_create_history.db");
    }
}

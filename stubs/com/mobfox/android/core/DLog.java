// Plain stand-in for the Mobfox SDK (an ad service that can't be had here), so the app's code runs.
package com.mobfox.android.core;

import android.util.Log;

public class DLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}

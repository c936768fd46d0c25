// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

import android.content.Context;

// Registration: B(String) sets the app key, B(Context) the context, B(boolean) test mode, n(boolean) logging.
public class GB {
    static String appKey;

    public static void B(String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("app key is empty");
        appKey = key;
    }

    public static void B(Context context) {
    }

    public static void B(boolean testMode) {
    }

    public static void n(boolean logging) {
    }

    static AdError missingKey() {
        return appKey == null ? new AdError(AdError.REQUEST_ERROR, "The app key has not been set") : null;
    }
}

// Plain stand-in for the InMobi SDK (an ad service that can't be had here), so the app's code runs.
package com.inmobi.sdk;

import android.content.Context;
import org.json.JSONObject;

public class InMobiSdk {
    public enum LogLevel { DEBUG }

    // The placeholders need no account, consent or logging set-up.
    public static void init(Context context, String accountId, JSONObject consent) {
    }

    /**
     * The level is ignored, whereas the real call sets the SDK's log verbosity.
     */
    public static void setLogLevel(LogLevel level) {
    }
}

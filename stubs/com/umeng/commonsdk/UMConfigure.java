// Stand-in for Umeng (com.umeng): a plain stand-in for an outside service that can't be had
// here. It sends nothing; it keeps what it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** What the last init was given; initialised once an app key was given. */
    public static volatile String appKey;
    public static volatile String channel;
    public static volatile String pushSecret;
    public static volatile boolean logEnabled;
    public static volatile boolean processEvent;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Only stores the arguments and starts nothing, unlike Umeng, whose init starts the SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.pushSecret = pushSecret;
    }

    public static boolean getInitStatus() {
        return !TextUtils.isEmpty(appKey);
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }
}

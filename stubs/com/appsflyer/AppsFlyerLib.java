// Stand-in for AppsFlyer 4.x (com.appsflyer): a plain stand-in for an outside service that can't
// be had here. It reports an organic install and keeps the events it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every event tracked, with its values, in order. */
    public final List<Pair<String, Map<String, Object>>> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * This id is made anew each time the process starts, where AppsFlyer keeps one id for the
     * install.
     */
    private final String uid = UUID.randomUUID().toString();
    private volatile String devKey;
    private volatile AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    /** After init, the listener hears of an organic install (no media source, no campaign). */
    public void startTracking(Application application) {
        final AppsFlyerConversionListener l = listener;
        if (devKey == null || l == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, String> data = new HashMap<>();
            data.put("af_status", "Organic");
            // Every startTracking reports a first launch, where AppsFlyer reports true only on the
            // install's first launch.
            data.put("is_first_launch", "true");
            l.onInstallConversionDataLoaded(data);
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(Pair.create(eventName, new HashMap<>(eventValues)));
    }

    /** This install's id, made on the device. */
    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}

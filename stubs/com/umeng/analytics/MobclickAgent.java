// Stand-in for Umeng (com.umeng): a plain stand-in for an outside service that can't be had
// here. It sends nothing; it keeps what it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    /** Every event, with its attributes (empty when none were given), in order. */
    public static final List<Pair<String, Map<String, String>>> events = Collections.synchronizedList(new ArrayList<>());
    public static volatile PageMode pageMode;
    public static volatile boolean catchUncaughtExceptions = true;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    /**
     * Events are only kept in the list here and never sent, unlike Umeng, which reports them to
     * its servers.
     */
    public static void onEvent(Context context, String eventId) {
        events.add(Pair.create(eventId, Collections.emptyMap()));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(Pair.create(eventId, new HashMap<>(map)));
    }

    public enum PageMode {
        AUTO
    }
}

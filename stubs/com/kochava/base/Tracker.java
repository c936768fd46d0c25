// Stand-in for Kochava 3.x (com.kochava.base): a plain stand-in for an outside service that
// can't be had here. It reports no attribution (organic) and keeps the events it is given.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Tracker {
    /** Every event sent, in order. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    /** Every identity linked (key to value). */
    public static final Map<String, String> identities = Collections.synchronizedMap(new HashMap<>());
    private static volatile Configuration configuration;
    private static volatile String attribution = "";
    private static final String deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");

    private Tracker() {
    }

    /**
     * Starts the tracker. When no attribution is known yet, the attribution listener is told
     * {"attribution":"false"} (not attributed: organic) on the main thread.
     */
    public static void configure(Configuration config) {
        configuration = config;
        final AttributionUpdateListener listener = config.listener;
        if (!attribution.isEmpty() || listener == null) return;
        // An organic answer is posted without asking the attribution server, as the real tracker
        // would; once attribution is non-empty, later configure calls return before posting.
        new Handler(Looper.getMainLooper()).post(() -> {
            attribution = "{\"attribution\":\"false\"}";
            listener.onAttributionUpdated(attribution);
        });
    }

    public static boolean isConfigured() {
        return configuration != null;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /** The attribution JSON once retrieved, else "". */
    public static String getAttribution() {
        return attribution;
    }

    public static InstallReferrer getInstallReferrer() {
        return new InstallReferrer("");
    }

    public static void sendEvent(Event event) {
        // The event is kept only in events, whereas the real tracker queues it for sending.
        events.add(event);
    }

    public static void setIdentityLink(IdentityLink link) {
        // The values are only stored in identities and are not sent, as the real tracker would
        // send them.
        identities.putAll(link.values);
    }

    public static final class Configuration {
        String appGuid;
        AttributionUpdateListener listener;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The level is ignored, whereas the real setting controls the tracker's logging.
         */
        public Configuration setLogLevel(int level) {
            return this;
        }
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> custom = new HashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, long value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, double value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, boolean value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, Date value) {
            custom.put(key, value);
            return this;
        }
    }

    public static final class IdentityLink {
        final Map<String, String> values = new HashMap<>();

        public IdentityLink add(String key, String value) {
            values.put(key, value);
            return this;
        }
    }
}

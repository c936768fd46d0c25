// Stand-in for Flurry (com.flurry.android): a plain stand-in for an outside service that can't be
// had here. It sends nothing; it keeps what it is given.
package com.flurry.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Every event logged, in order. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    /** The modules of the last build. */
    public static final List<FlurryModule> modules = Collections.synchronizedList(new ArrayList<>());
    /** The api key of the last build, null before it. */
    public static volatile String apiKey;

    private FlurryAgent() {
    }

    /**
     * Returns nothing here, where Flurry's logEvent returns a record status.
     */
    public static void logEvent(String name) {
        events.add(new Event(name, Collections.emptyMap(), false));
    }

    public static void logEvent(String name, Map<String, String> params) {
        events.add(new Event(name, params, false));
    }

    public static void logEvent(String name, boolean timed) {
        events.add(new Event(name, Collections.emptyMap(), timed));
    }

    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        events.add(new Event(name, params, timed));
    }

    public static final class Event {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;

        Event(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = new HashMap<>(params);
            this.timed = timed;
        }
    }

    public static final class Builder {
        private final List<FlurryModule> modules = new ArrayList<>();
        private FlurryAgentListener listener;

        /**
         * This setting is ignored here, as are the next four, while Flurry's builder applies each
         * one to the agent.
         */
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withModule(FlurryModule module) {
            modules.add(module);
            return this;
        }

        /** Starts the agent with the key and modules; the session starts at once. */
        public void build(Context context, String apiKey) {
            FlurryAgent.apiKey = apiKey;
            FlurryAgent.modules.clear();
            FlurryAgent.modules.addAll(modules);
            // This is called at once during build, where Flurry calls it later, once the session
            // has started.
            if (listener != null) listener.onSessionStarted();
        }
    }
}

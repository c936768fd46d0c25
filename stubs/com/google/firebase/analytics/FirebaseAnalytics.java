// Stand-in for Firebase Analytics (com.google.firebase.analytics): a plain stand-in for an outside
// service that can't be had here. It sends nothing; it keeps the logged events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Every event logged, with its parameters, in order. */
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // The event is only recorded in events, whereas the real logEvent queues it for upload.
        events.add(Pair.create(name, params));
    }
}

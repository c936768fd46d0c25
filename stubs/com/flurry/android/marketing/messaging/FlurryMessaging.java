// Stand-in for Flurry (com.flurry.android): a plain stand-in for an outside service that can't be
// had here. It sends nothing; it keeps what it is given.
package com.flurry.android.marketing.messaging;

import android.util.Pair;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryMessaging {
    /** Every notification reported: ("received" | "clicked" | "cancelled", message), in order. */
    public static final List<Pair<String, FlurryMessage>> reports = Collections.synchronizedList(new ArrayList<>());

    private FlurryMessaging() {
    }

    public static void logNotificationReceived(FlurryMessage message) {
        reports.add(Pair.create("received", message));
    }

    public static void logNotificationClicked(FlurryMessage message) {
        reports.add(Pair.create("clicked", message));
    }

    public static void logNotificationCancelled(FlurryMessage message) {
        reports.add(Pair.create("cancelled", message));
    }
}

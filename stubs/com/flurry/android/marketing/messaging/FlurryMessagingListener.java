// Stand-in for Flurry (com.flurry.android): a plain stand-in for an outside service that can't be
// had here. It sends nothing; it keeps what it is given.
package com.flurry.android.marketing.messaging;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;

public interface FlurryMessagingListener {
    boolean onNotificationReceived(FlurryMessage message);

    boolean onNotificationClicked(FlurryMessage message);

    void onNotificationCancelled(FlurryMessage message);

    void onTokenRefresh(String refreshedToken);

    void onNonFlurryNotificationReceived(Object nonFlurryMessage);
}

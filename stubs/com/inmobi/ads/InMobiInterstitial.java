// Plain stand-in for the InMobi SDK (an ad service that can't be had here), so the app's code runs.
package com.inmobi.ads;

import android.content.Context;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;
import java.util.HashMap;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Any positive placement id becomes ready with no network fetch, whereas the real SDK fetches
     * an ad.
     */
    public void load() {
        InMobiAdActivity.post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
                return;
            }
            ready = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    // Rewards are reported on completion: the placeholder can't tell a rewarded placement from another.
    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        InMobiAdActivity.open(context, new InMobiAdActivity.Show() {
            public void shown() { listener.onAdDisplayed(InMobiInterstitial.this); }
            public void clicked() { listener.onAdClicked(InMobiInterstitial.this, new HashMap<>()); }
            public void closed() {
                listener.onRewardsUnlocked(InMobiInterstitial.this, new HashMap<>());
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}

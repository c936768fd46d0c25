// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;

// What the placeholder interstitial, rewarded and native ads share: a load that fills unless the
// placement id is empty, a full-screen show once loaded, and destroy.
public abstract class PlacementAd<L extends AdListener> implements Ad {
    final Context context;
    private final String placementId;
    L listener;
    boolean loaded;
    private boolean invalidated;

    PlacementAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AudienceNetworkActivity.post(() -> {
            if (invalidated || listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, AdError.emptyPlacement());
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    // Opens the full-screen ad once; false when it is not loaded.
    boolean show(AudienceNetworkActivity.Show show) {
        if (!loaded || invalidated) return false;
        loaded = false;
        AudienceNetworkActivity.open(context, show);
        return true;
    }

    @Override
    public void destroy() {
        listener = null;
        invalidated = true;
    }

    @Override
    public boolean isAdInvalidated() {
        return invalidated;
    }
}

// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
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

    public boolean show() {
        if (!loaded || invalidated) return false;
        loaded = false;
        AudienceNetworkActivity.open(context, new AudienceNetworkActivity.Show() {
            public void shown() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }
            public void clicked() { if (listener != null) listener.onAdClicked(InterstitialAd.this); }
            public void closed() { if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this); }
        });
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

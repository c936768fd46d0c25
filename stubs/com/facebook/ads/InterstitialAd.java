// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends PlacementAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        return show(new AudienceNetworkActivity.Show() {
            public void shown() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }
            public void clicked() { if (listener != null) listener.onAdClicked(InterstitialAd.this); }
            public void closed() { if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this); }
        });
    }
}

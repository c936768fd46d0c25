// Plain stand-in for the Google Mobile Ads SDK, legacy pre-v20 API (an ad service that can't be had here), so the app's code runs.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean immersiveMode;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean getImmersiveMode() {
        return immersiveMode;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void loadAd(AdRequest request) {
        AdActivity.post(() -> {
            if (adListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The immersive mode setting is kept but never applied here, where the SDK shows the ad in
        // immersive mode when it is set.
        AdActivity.open(context, new AdActivity.Show() {
            public void shown() {
                if (adListener == null) return;
                adListener.onAdOpened();
                adListener.onAdImpression();
            }
            public void clicked() {
                if (adListener == null) return;
                adListener.onAdClicked();
                adListener.onAdLeftApplication();
            }
            public void closed() { if (adListener != null) adListener.onAdClosed(); }
        });
    }
}

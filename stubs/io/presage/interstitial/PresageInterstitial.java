// Plain stand-in for the Presage (Ogury) ads SDK (an ad service that can't be had here), so the app's code runs.
package io.presage.interstitial;

import android.app.Activity;
import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.interstitial.ui.InterstitialActivity;

// Errors: 0 load failed (no ad unit), 5 start not called.
public class PresageInterstitial {
    private final Activity activity;
    private final AdConfig config;
    protected PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Activity activity, AdConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fetches nothing over the network, unlike Presage: once started and given a non-empty ad
     * unit, an ad always loads on the posted callback.
     */
    public void load() {
        InterstitialActivity.post(() -> {
            if (callback == null) return;
            String adUnitId = config.getAdUnitId();
            if (!Presage.getInstance().isStarted()) callback.onAdError(5);
            else if (adUnitId == null || adUnitId.isEmpty()) callback.onAdError(0);
            else {
                loaded = true;
                callback.onAdAvailable();
                callback.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            if (callback != null) callback.onAdNotLoaded();
            return;
        }
        loaded = false;
        InterstitialActivity.open(activity, new InterstitialActivity.Show() {
            public void shown() { if (callback != null) callback.onAdDisplayed(); }
            public void clicked() { }
            public void closed() { onCompleted(); }
        });
    }

    protected void onCompleted() {
        if (callback != null) callback.onAdClosed();
    }
}

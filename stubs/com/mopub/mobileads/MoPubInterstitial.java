// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial, String url);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    // Every ad here is a placeholder, test mode or not.
    public void setTesting(boolean testing) {
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    /**
     * Fetches nothing over the network, unlike MoPub: any non-empty ad unit id counts as loaded on
     * the next post.
     */
    public void load() {
        MoPubActivity.post(() -> {
            if (interstitialAdListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                interstitialAdListener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            ready = true;
            interstitialAdListener.onInterstitialLoaded(this);
        });
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        MoPubActivity.open(activity, new MoPubActivity.Show() {
            public void shown() { if (interstitialAdListener != null) interstitialAdListener.onInterstitialShown(MoPubInterstitial.this); }
            public void clicked() { if (interstitialAdListener != null) interstitialAdListener.onInterstitialClicked(MoPubInterstitial.this, null); }
            public void closed() { if (interstitialAdListener != null) interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this); }
        });
        return true;
    }

    public void destroy() {
        interstitialAdListener = null;
        ready = false;
    }
}

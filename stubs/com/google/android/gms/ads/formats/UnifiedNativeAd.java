// Plain stand-in for the Google Mobile Ads SDK, legacy pre-v20 API (an ad service that can't be had here), so the app's code runs.
package com.google.android.gms.ads.formats;

import android.os.Bundle;
import com.google.android.gms.ads.AdListener;

// A placeholder native ad: its texts name the network; a click reaches the loader's listener.
public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private AdListener listener;

    public UnifiedNativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
        return "AdMob Ad";
    }

    public String getBody() {
        return "A placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Double getStarRating() {
        return null;
    }

    // A click opens the landing page, which leaves the app.
    public void performClick(Bundle clickData) {
        if (listener == null) return;
        listener.onAdClicked();
        listener.onAdLeftApplication();
    }

    public void destroy() {
        listener = null;
    }
}

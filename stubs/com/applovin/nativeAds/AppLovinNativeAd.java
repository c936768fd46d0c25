// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinPostbackListener;

public class AppLovinNativeAd {
    AppLovinNativeAd() {
    }

    public String getTitle() {
        return "AppLovin Ad";
    }

    public String getDescriptionText() {
        return "A placeholder ad";
    }

    public String getCtaText() {
        return "Open";
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public float getStarRating() {
        return 0;
    }

    // The placeholder has no click target to open.
    public void launchClickTarget(Context context) {
    }

    // Impression postbacks go nowhere here: the impression counts once it is reported.
    public void trackImpression(AppLovinPostbackListener listener) {
        // This always reports success with an empty URL and never calls onPostbackFailure, where
        // the SDK sends a real postback that can fail.
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onPostbackSuccess(""); });
    }
}

// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinSdk;
import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {
    private final AppLovinSdk sdk;

    public AppLovinNativeAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int error = sdk.errorCode();
            if (error != 0) {
                listener.onNativeAdsFailedToLoad(error);
                return;
            }
            List<AppLovinNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) ads.add(new AppLovinNativeAd());
            listener.onNativeAdsLoaded(ads);
        });
    }
}

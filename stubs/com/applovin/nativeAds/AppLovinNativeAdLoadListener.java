// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> ads);
    void onNativeAdsFailedToLoad(int errorCode);
}

// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.sdk;

import android.content.Context;
import com.applovin.nativeAds.AppLovinNativeAdService;

public class AppLovinSdk {
    private final String sdkKey;
    private boolean initialized;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // Every call makes a new, uninitialized instance, where AppLovin hands back one shared
        // instance, so initializeSdk on one instance does not carry over to the next.
        return new AppLovinSdk(sdkKey);
    }

    public void initializeSdk() {
        initialized = true;
    }

    // Why loads fail: the SDK's "SDK disabled" code when it has no key or has not been initialized, else 0.
    public int errorCode() {
        return initialized && sdkKey != null && !sdkKey.isEmpty() ? 0 : -22;
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService(this);
    }

    public AppLovinNativeAdService getNativeAdService() {
        return new AppLovinNativeAdService(this);
    }
}

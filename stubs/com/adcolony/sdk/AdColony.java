// Plain stand-in for the AdColony SDK (an ad service that can't be had here), so the app's code runs.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class AdColony {
    private static Context context;
    static AdColonyRewardListener rewardListener;

    /**
     * The zone id is ignored in this stub, unlike the AdColony SDK, whose configure sets up the
     * zones it is given.
     */
    public static boolean configure(Activity activity, String appId, String zoneId) {
        return configure((Context) activity, appId);
    }

    public static boolean configure(Application application, String appId, String zoneId) {
        return configure((Context) application, appId);
    }

    private static boolean configure(Context context, String appId) {
        if (appId == null || appId.isEmpty()) return false;
        AdColony.context = context;
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        AdColonyInterstitialActivity.post(() -> {
            if (context == null || zoneId == null || zoneId.isEmpty()) listener.onRequestNotFilled(new AdColonyZone());
            else listener.onRequestFilled(new AdColonyAdView(context, size, listener));
        });
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        AdColonyInterstitialActivity.post(() -> {
            if (context == null || zoneId == null || zoneId.isEmpty()) listener.onRequestNotFilled(new AdColonyZone());
            else listener.onRequestFilled(new AdColonyInterstitial(context, listener));
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }
}

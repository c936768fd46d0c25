// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // The sdk argument is ignored here, where the AppLovin SDK ties the dialog to that SDK
        // instance.
        return new AppLovinInterstitialAdDialog(context);
    }
}

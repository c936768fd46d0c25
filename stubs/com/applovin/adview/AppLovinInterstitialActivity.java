// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class AppLovinInterstitialActivity extends AdScreen {
    static void open(Context context, Show show) {
        open(context, AppLovinInterstitialActivity.class, show);
    }

    static void close(Show show) {
        close(AppLovinInterstitialActivity.class, show);
    }

    public static TextView placeholder(Context context) {
        return placeholder(context, "AppLovin Ad", Color.WHITE, 0xFF6D4C41);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

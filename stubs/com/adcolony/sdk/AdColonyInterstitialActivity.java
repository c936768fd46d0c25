// Plain stand-in for the AdColony SDK (an ad service that can't be had here), so the app's code runs.
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class AdColonyInterstitialActivity extends AdScreen {
    static void open(Context context, Show show) {
        open(context, AdColonyInterstitialActivity.class, show);
    }

    static TextView placeholder(Context context) {
        return placeholder(context, "AdColony Ad", Color.WHITE, 0xFF16A085);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

// Plain stand-in for the Google Mobile Ads SDK, legacy pre-v20 API (an ad service that can't be had here), so the app's code runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class AdActivity extends AdScreen {
    public static void open(Context context, Show show) {
        open(context, AdActivity.class, show);
    }

    public static TextView placeholder(Context context) {
        return placeholder(context, "AdMob Ad", Color.WHITE, 0xFF188038);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

// Plain stand-in for the Mobfox SDK (an ad service that can't be had here), so the app's code runs.
package com.mobfox.android.Ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class InterstitialActivity extends AdScreen {
    public static void open(Context context, Show show) {
        open(context, InterstitialActivity.class, show);
    }

    public static TextView placeholder(Context context) {
        return placeholder(context, "Mobfox Ad", Color.WHITE, 0xFFD35400);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

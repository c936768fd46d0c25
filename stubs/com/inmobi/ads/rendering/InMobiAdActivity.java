// Plain stand-in for the InMobi SDK (an ad service that can't be had here), so the app's code runs.
package com.inmobi.ads.rendering;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class InMobiAdActivity extends AdScreen {
    public static void open(Context context, Show show) {
        open(context, InMobiAdActivity.class, show);
    }

    public static TextView placeholder(Context context) {
        return placeholder(context, "InMobi Ad", Color.WHITE, 0xFF8E44AD);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

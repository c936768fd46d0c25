// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class AdActivity extends AdScreen {
    static void open(Context context, Show show) {
        open(context, AdActivity.class, show);
    }

    static TextView placeholder(Context context) {
        return placeholder(context, "Amazon Ad", Color.BLACK, 0xFFFF9900);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class MoPubActivity extends AdScreen {
    public static void open(Context context, Show show) {
        open(context, MoPubActivity.class, show);
    }

    public static TextView placeholder(Context context) {
        return placeholder(context, "MoPub Ad", Color.WHITE, 0xFFC0392B);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class AudienceNetworkActivity extends AdScreen {
    static void open(Context context, Show show) {
        open(context, AudienceNetworkActivity.class, show);
    }

    static TextView placeholder(Context context) {
        return placeholder(context, "Facebook Ad", Color.WHITE, 0xFF3B5998);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

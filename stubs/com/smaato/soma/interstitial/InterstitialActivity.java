// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import com.adstub.AdScreen;

// The full-screen ad: the shared placeholder screen (AdScreen) in this network's colours.
public class InterstitialActivity extends AdScreen {
    public static TextView placeholder(Context context) {
        return placeholder(context, "Smaato Ad", Color.WHITE, 0xFF2C3E50);
    }

    @Override
    protected TextView placeholder() {
        return placeholder(this);
    }
}

// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, FrameLayout layout) {
        super(context);
        setText("AdChoices");
    }

    public void setIconColor(int color) {
        setTextColor(color);
    }
}

// Plain stand-in for the AdColony SDK (an ad service that can't be had here), so the app's code runs.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context, AdColonyAdSize size, AdColonyAdViewListener listener) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        TextView ad = AdColonyInterstitialActivity.placeholder(context);
        ad.setOnClickListener(v -> listener.onClicked(this));
        addView(ad, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    // Takes the ad out of its layout.
    public boolean destroy() {
        removeAllViews();
        if (getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) getParent()).removeView(this);
        return true;
    }
}

// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

import android.widget.FrameLayout;
import android.widget.TextView;

// A modeless interstitial drawn into the app's container: B() loads, n() marks it shown, r() destroys.
public class Lo implements r {
    private final FrameLayout container;
    private tf listener;
    private TextView ad;

    public Lo(FrameLayout container) {
        this.container = container;
    }

    public void B(tf listener) {
        this.listener = listener;
    }

    public boolean B() {
        AdActivity.post(() -> {
            if (listener == null) return;
            AdError error = container == null ? new AdError(AdError.REQUEST_ERROR, "No container") : GB.missingKey();
            if (error != null) {
                listener.B(this, error);
                return;
            }
            ad = AdActivity.placeholder(container.getContext());
            ad.setOnClickListener(v -> { if (listener != null) listener.B(this); });
            container.removeAllViews();
            container.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            listener.B(this, new AdProperties());
        });
        return true;
    }

    // Impression tracking: there is no server to report it to.
    public void n() {
    }

    public void r() {
        if (ad != null && container != null) container.removeView(ad);
        ad = null;
        listener = null;
    }
}

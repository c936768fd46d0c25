// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

import android.content.Context;

// An interstitial: n() loads, Q() shows.
public class hn implements r {
    private final Context context;
    private tf listener;
    private boolean ready;

    public hn(Context context) {
        this.context = context;
    }

    public void B(tf listener) {
        this.listener = listener;
    }

    public boolean n() {
        AdActivity.post(() -> {
            if (listener == null) return;
            AdError error = GB.missingKey();
            if (error != null) {
                listener.B(this, error);
                return;
            }
            ready = true;
            listener.B(this, new AdProperties());
        });
        return true;
    }

    public boolean Q() {
        if (!ready) return false;
        ready = false;
        AdActivity.open(context, new AdActivity.Show() {
            public void shown() { }
            public void clicked() { if (listener != null) listener.B(hn.this); }
            public void closed() { if (listener != null) listener.Z(hn.this); }
        });
        return true;
    }
}

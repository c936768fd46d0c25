// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.interstitial;

import android.content.Context;
import com.smaato.soma.AdSettings;

// Q() loads, n() tells it is ready, Z() shows, B() destroys.
public class Interstitial {
    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private n listener;
    private boolean ready;

    public Interstitial(Context context) {
        this.context = context;
    }

    public void B(n listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    // The placeholder uses no location.
    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public void Q() {
        InterstitialActivity.post(() -> {
            if (listener == null) return;
            if (adSettings.getAdspaceId() <= 0) {
                listener.Z();
                return;
            }
            ready = true;
            listener.r();
        });
    }

    public boolean n() {
        return ready;
    }

    public void Z() {
        if (!ready) return;
        ready = false;
        InterstitialActivity.open(context, InterstitialActivity.class, new InterstitialActivity.Show() {
            public void shown() { if (listener != null) listener.n(); }
            public void clicked() { if (listener != null) listener.e(); }
            public void closed() { if (listener != null) listener.B(); }
        });
    }

    public void B() {
        listener = null;
        ready = false;
    }
}

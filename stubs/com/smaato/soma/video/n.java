// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.video;

import android.content.Context;
import com.smaato.soma.AdSettings;
import com.smaato.soma.interstitial.InterstitialActivity;

// A rewarded video: r() loads, a() tells it is ready, E() shows, v() destroys.
public class n {
    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private Z listener;
    private boolean ready;

    public n(Context context) {
        this.context = context;
    }

    public AdSettings e() {
        return adSettings;
    }

    // Seconds before the video may be skipped; the placeholder closes whenever asked.
    public void B(int seconds) {
    }

    public void B(Z listener) {
        this.listener = listener;
    }

    public void r() {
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

    public boolean a() {
        return ready;
    }

    public void E() {
        if (!ready) return;
        ready = false;
        InterstitialActivity.open(context, VASTAdActivity.class, new InterstitialActivity.Show() {
            public void shown() { if (listener != null) listener.n(); }
            public void clicked() { if (listener != null) listener.e(); }
            public void closed() {
                if (listener == null) return;
                listener.v();
                listener.B();
            }
        });
    }

    public void v() {
        listener = null;
        ready = false;
    }
}

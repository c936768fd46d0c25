// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.interstitial;

import android.content.Context;
import com.smaato.soma.AdSettings;

// What the interstitial and the rewarded video share: a load that is ready unless the adspace id
// is unset, a show of the full-screen placeholder once ready, and destroy.
public abstract class FullScreenAd<L extends n> {
    private final Context context;
    protected final AdSettings adSettings = new AdSettings();
    protected L listener;
    private boolean ready;

    protected FullScreenAd(Context context) {
        this.context = context;
    }

    /**
     * Loads no ad from Smaato: a positive adspace id is ready at once, and zero or below fails.
     */
    protected void load() {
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

    protected boolean isReady() {
        return ready;
    }

    // [closed] runs once the screen closes, while there is a listener.
    protected void show(Class<? extends InterstitialActivity> screen, Runnable closed) {
        if (!ready) return;
        ready = false;
        InterstitialActivity.open(context, screen, new InterstitialActivity.Show() {
            public void shown() { if (listener != null) listener.n(); }
            public void clicked() { if (listener != null) listener.e(); }
            public void closed() { if (listener != null) closed.run(); }
        });
    }

    protected void destroy() {
        listener = null;
        ready = false;
    }
}

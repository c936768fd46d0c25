// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.video;

import android.content.Context;
import com.smaato.soma.AdSettings;
import com.smaato.soma.interstitial.FullScreenAd;

// A rewarded video: r() loads, a() tells it is ready, E() shows, v() destroys.
public class n extends FullScreenAd<Z> {
    public n(Context context) {
        super(context);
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
        load();
    }

    public boolean a() {
        return isReady();
    }

    public void E() {
        show(VASTAdActivity.class, () -> {
            listener.v();
            listener.B();
        });
    }

    public void v() {
        destroy();
    }
}

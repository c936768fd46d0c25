// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.interstitial;

import android.content.Context;
import com.smaato.soma.AdSettings;

// Q() loads, n() tells it is ready, Z() shows, B() destroys.
public class Interstitial extends FullScreenAd<n> {
    public Interstitial(Context context) {
        super(context);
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
        load();
    }

    public boolean n() {
        return isReady();
    }

    public void Z() {
        show(InterstitialActivity.class, () -> listener.B());
    }

    public void B() {
        destroy();
    }
}

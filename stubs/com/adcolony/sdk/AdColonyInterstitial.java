// Plain stand-in for the AdColony SDK (an ad service that can't be had here), so the app's code runs.
package com.adcolony.sdk;

import android.content.Context;

public class AdColonyInterstitial {
    private final Context context;
    private AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(Context context, AdColonyInterstitialListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean show() {
        if (shown || listener == null) return false;
        shown = true;
        AdColonyInterstitialActivity.open(context, new AdColonyInterstitialActivity.Show() {
            public void shown() { if (listener != null) listener.onOpened(AdColonyInterstitial.this); }
            public void clicked() { if (listener != null) listener.onClicked(AdColonyInterstitial.this); }
            public void closed() {
                // Every close grants a reward here; AdColony grants one only for rewarded zones,
                // once the video has been watched.
                if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward("", 1));
                if (listener != null) listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}

// Plain stand-in for the Presage (Ogury) ads SDK (an ad service that can't be had here), so the app's code runs.
package io.presage.interstitial.optinvideo;

import android.app.Activity;
import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitial;

// An interstitial that rewards once it is watched and closed.
public class PresageOptinVideo extends PresageInterstitial {
    public PresageOptinVideo(Activity activity, AdConfig config) {
        super(activity, config);
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        setInterstitialCallback(callback);
    }

    @Override
    protected void onCompleted() {
        // Rewards on every close, unlike Presage, which rewards only a finished video.
        if (callback instanceof PresageOptinVideoCallback) ((PresageOptinVideoCallback) callback).onAdRewarded(new RewardItem("", "1"));
        super.onCompleted();
    }
}

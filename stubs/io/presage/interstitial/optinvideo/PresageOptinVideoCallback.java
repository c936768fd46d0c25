// Plain stand-in for the Presage (Ogury) ads SDK (an ad service that can't be had here), so the app's code runs.
package io.presage.interstitial.optinvideo;

import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitialCallback;

public interface PresageOptinVideoCallback extends PresageInterstitialCallback {
    void onAdRewarded(RewardItem reward);
}

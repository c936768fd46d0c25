// Plain stand-in for the Google Mobile Ads SDK, legacy pre-v20 API (an ad service that can't be had here), so the app's code runs.
package com.google.android.gms.ads.reward;

import android.content.Context;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

/**
 * This class is built directly, whereas the real RewardedVideoAd is an interface obtained from
 * MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener rewardedVideoAdListener;
    private boolean immersiveMode;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        rewardedVideoAdListener = listener;
    }

    public boolean getImmersiveMode() {
        return immersiveMode;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        AdActivity.post(() -> {
            if (rewardedVideoAdListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            loaded = true;
            rewardedVideoAdListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdActivity.open(context, new AdActivity.Show() {
            public void shown() {
                if (rewardedVideoAdListener == null) return;
                rewardedVideoAdListener.onRewardedVideoAdOpened();
                rewardedVideoAdListener.onRewardedVideoStarted();
            }
            public void clicked() { if (rewardedVideoAdListener != null) rewardedVideoAdListener.onRewardedVideoAdLeftApplication(); }
            public void closed() {
                if (rewardedVideoAdListener == null) return;
                rewardedVideoAdListener.onRewardedVideoCompleted();
                // Every close grants a reward of type "" and amount 1, whereas the real SDK
                // rewards only a video watched far enough, with the ad unit's configured reward.
                rewardedVideoAdListener.onRewarded(new RewardItem("", 1));
                rewardedVideoAdListener.onRewardedVideoAdClosed();
            }
        });
    }

    public void destroy(Context context) {
        rewardedVideoAdListener = null;
        loaded = false;
    }
}

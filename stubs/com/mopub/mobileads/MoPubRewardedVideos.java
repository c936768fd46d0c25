// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.mobileads;

import android.app.Activity;
import com.mopub.common.MoPubReward;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    static Activity activity;
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<>();

    public static void initializeRewardedVideo(Activity activity) {
        MoPubRewardedVideos.activity = activity;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideos.listener = listener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPubActivity.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onRewardedVideoLoadFailure(String.valueOf(adUnitId), MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            loaded.add(adUnitId);
            if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId) || activity == null) {
            if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        MoPubActivity.open(activity, new MoPubActivity.Show() {
            public void shown() { if (listener != null) listener.onRewardedVideoStarted(adUnitId); }
            public void clicked() { }
            public void closed() {
                if (listener == null) return;
                // The reward is fixed at an empty label and an amount of 1, where MoPub reports
                // the reward set for the ad unit.
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("", 1));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}

// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends PlacementAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        return show(new AudienceNetworkActivity.Show() {
            public void shown() { if (listener != null) listener.onLoggingImpression(RewardedVideoAd.this); }
            public void clicked() { if (listener != null) listener.onAdClicked(RewardedVideoAd.this); }
            public void closed() {
                if (listener == null) return;
                // This is sent on every close, where the SDK sends it only when the video plays
                // through.
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
    }
}

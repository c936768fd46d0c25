// Plain stand-in for the InMobi SDK (an ad service that can't be had here), so the app's code runs.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;

public class InMobiNative {
    private final long placementId;
    private NativeAdEventListener listener;
    private boolean loaded;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    // The placeholder has no video.
    public void setVideoEventListener(VideoEventListener listener) {
    }

    public void load() {
        InMobiAdActivity.post(() -> {
            if (listener == null) return;
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
                return;
            }
            loaded = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public String getAdTitle() {
        // These texts are fixed and are null before a load, whereas the real ad returns served
        // assets.
        return loaded ? "InMobi Ad" : null;
    }

    public String getAdDescription() {
        return loaded ? "A placeholder ad" : null;
    }

    public String getAdCtaText() {
        return loaded ? "Open" : null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public float getAdRating() {
        return 0;
    }

    /**
     * A text placeholder sized width by width*9/16 (width 320 gives height 180) stands in for the
     * real ad's media view.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (!loaded) return null;
        TextView ad = InMobiAdActivity.placeholder(context);
        ad.setLayoutParams(new ViewGroup.LayoutParams(width, width * 9 / 16));
        ad.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(this); });
        if (listener != null) listener.onAdImpressed(this);
        return ad;
    }

    // The placeholder has no landing page to open.
    public void reportAdClickAndOpenLandingPage() {
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}

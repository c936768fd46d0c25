// Plain stand-in for the InMobi SDK (an ad service that can't be had here), so the app's code runs.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;
import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private int width = LayoutParams.MATCH_PARENT;
    private int height = LayoutParams.WRAP_CONTENT;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // The placeholder never changes, so there is nothing to refresh.
    public void setEnableAutoRefresh(boolean enabled) {
    }

    /**
     * Any positive placement id succeeds with a local placeholder view, and no network request is
     * made, whereas the real banner fetches a served ad.
     */
    public void load() {
        InMobiAdActivity.post(() -> {
            if (listener == null) return;
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
                return;
            }
            TextView ad = InMobiAdActivity.placeholder(getContext());
            ad.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(this, new HashMap<>()); });
            removeAllViews();
            addView(ad, new LayoutParams(width, height));
            listener.onAdLoadSucceeded(this);
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}

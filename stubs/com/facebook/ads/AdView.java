// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize size;
    private AdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Unlike the Audience Network SDK, which fetches over the network and can fail for no
        // fill, this always fills with a local placeholder unless the placement id is null or
        // empty.
        AudienceNetworkActivity.post(() -> {
            if (invalidated || listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, AdError.emptyPlacement());
                return;
            }
            TextView ad = AudienceNetworkActivity.placeholder(getContext());
            ad.setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
            ad.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(this); });
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            loaded = true;
            listener.onAdLoaded(this);
            if (isAttachedToWindow()) listener.onLoggingImpression(this);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) listener.onLoggingImpression(this);
    }

    @Override
    public void destroy() {
        removeAllViews();
        listener = null;
        invalidated = true;
    }

    @Override
    public boolean isAdInvalidated() {
        return invalidated;
    }
}

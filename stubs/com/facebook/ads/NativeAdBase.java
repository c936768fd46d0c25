// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NativeAdBase extends PlacementAd<NativeAdListener> {
    public enum MediaCacheFlag { ALL }

    public static class Rating {
        double value;

        public double getValue() {
            return value;
        }
    }

    private final List<View> registered = new ArrayList<>();

    NativeAdBase(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    void register(View view, MediaView media, MediaView icon, List<View> clickViews) {
        if (!loaded || isAdInvalidated()) return;
        unregisterView();
        if (media != null) {
            media.removeAllViews();
            media.addView(AudienceNetworkActivity.placeholder(context));
        }
        if (icon != null) icon.setBackgroundColor(0xFF3B5998);
        registered.addAll(clickViews == null || clickViews.isEmpty() ? Collections.singletonList(view) : clickViews);
        for (View clickView : registered) {
            if (clickView != null) clickView.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(this); });
        }
        // The impression is logged at once on register here, while the SDK logs it only when the
        // ad is seen on screen.
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        for (View view : registered) if (view != null) view.setOnClickListener(null);
        registered.clear();
    }

    public Rating getAdStarRating() {
        return null;
    }

    /**
     * The text here is fixed, where the SDK gives the loaded ad's own headline, body and call to
     * action.
     */
    public String getAdHeadline() {
        return loaded ? "Facebook Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "A placeholder ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    @Override
    public void destroy() {
        unregisterView();
        super.destroy();
    }
}

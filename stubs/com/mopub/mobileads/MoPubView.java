// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner, String url);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    // Every ad here is a placeholder, test mode or not.
    public void setTesting(boolean testing) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    /**
     * No request goes out, unlike MoPub: any non-empty ad unit id gets the same placeholder
     * banner, 50 dp high.
     */
    public void loadAd() {
        MoPubActivity.post(() -> {
            if (bannerAdListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                bannerAdListener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            TextView ad = MoPubActivity.placeholder(getContext());
            ad.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
            ad.setOnClickListener(v -> { if (bannerAdListener != null) bannerAdListener.onBannerClicked(this, null); });
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            bannerAdListener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        removeAllViews();
        bannerAdListener = null;
    }
}

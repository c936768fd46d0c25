// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        this.sdk = sdk;
        this.size = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    // The placeholder has no video.
    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAd(size, new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd ad) { if (loadListener != null) loadListener.adReceived(ad); }
            public void failedToReceiveAd(int errorCode) { if (loadListener != null) loadListener.failedToReceiveAd(errorCode); }
        });
    }

    /**
     * Whatever size was given, this shows a fixed 50 dp text placeholder and reports adDisplayed
     * at once, where the AppLovin SDK renders the ad's own creative.
     */
    public void renderAd(AppLovinAd ad, String placement) {
        TextView view = AppLovinInterstitialActivity.placeholder(getContext());
        view.setOnClickListener(v -> { if (clickListener != null) clickListener.adClicked(ad); });
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        if (displayListener != null) displayListener.adDisplayed(ad);
    }

    public void destroy() {
        removeAllViews();
        loadListener = null;
        displayListener = null;
        clickListener = null;
    }
}

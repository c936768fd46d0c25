// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.applovin.adview.AppLovinInterstitialActivity;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;

// A native ad's media: set up, it shows the placeholder; a click on it is the "learn more" click.
public class InlineCarouselCardMediaView extends FrameLayout {
    private View.OnClickListener learnMoreListener;

    public InlineCarouselCardMediaView(Context context) {
        super(context);
    }

    // The placeholder needs neither the ad, its state, the SDK nor a handler.
    public void setAd(AppLovinNativeAd ad) {
    }

    public void setCardState(InlineCarouselCardState state) {
    }

    public void setSdk(AppLovinSdk sdk) {
    }

    public void setUiHandler(Handler handler) {
    }

    public void setLearnMoreClickListener(View.OnClickListener listener) {
        learnMoreListener = listener;
    }

    public void setUpView() {
        TextView ad = AppLovinInterstitialActivity.placeholder(getContext());
        ad.setOnClickListener(v -> { if (learnMoreListener != null) learnMoreListener.onClick(v); });
        removeAllViews();
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // The placeholder has no video.
    public void autoplayVideo() {
    }

    public void destroy() {
        removeAllViews();
        learnMoreListener = null;
    }
}

// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinInterstitialActivity.Show show;
    // Showing; the app clears it by reflection under this name.
    private boolean p;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public boolean isShowing() {
        return p;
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

    /**
     * The placement argument is ignored in this stub, whereas the AppLovin SDK records it to
     * report where the ad was shown.
     */
    public void showAndRender(AppLovinAd ad, String placement) {
        if (ad == null || p) return;
        p = true;
        show = new AppLovinInterstitialActivity.Show() {
            public void shown() { if (displayListener != null) displayListener.adDisplayed(ad); }
            public void clicked() { if (clickListener != null) clickListener.adClicked(ad); }
            public void closed() {
                p = false;
                show = null;
                if (displayListener != null) displayListener.adHidden(ad);
            }
        };
        AppLovinInterstitialActivity.open(context, show);
    }

    public void dismiss() {
        if (show != null) AppLovinInterstitialActivity.close(show);
    }
}

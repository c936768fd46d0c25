// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private AppLovinAd preloaded;
    private AppLovinInterstitialActivity.Show show;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd ad) {
                preloaded = ad;
                if (listener != null) listener.adReceived(ad);
            }
            public void failedToReceiveAd(int errorCode) { if (listener != null) listener.failedToReceiveAd(errorCode); }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloaded != null;
    }

    // Without an ad of its own, the preloaded one is shown; the reward is verified once it is watched and closed.
    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener videoListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad != null ? ad : preloaded;
        if (shown == null) return;
        preloaded = null;
        show = new AppLovinInterstitialActivity.Show() {
            public void shown() { if (displayListener != null) displayListener.adDisplayed(shown); }
            public void clicked() { if (clickListener != null) clickListener.adClicked(shown); }
            public void closed() {
                show = null;
                // Every close counts as a verified reward of "1", and userOverQuota,
                // userRewardRejected and validationRequestFailed never fire, where the AppLovin
                // SDK checks the reward with its server and can report those outcomes.
                if (rewardListener != null) rewardListener.userRewardVerified(shown, Collections.singletonMap("amount", "1"));
                if (displayListener != null) displayListener.adHidden(shown);
            }
        };
        AppLovinInterstitialActivity.open(context, show);
    }

    public void dismiss() {
        if (show != null) AppLovinInterstitialActivity.close(show);
    }
}
